/*
 * Per-dungeon state shared by map events: set flags, overworld position and key.
 */
package dot.mapgen3.events;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class DungeonContext
{
	public ArrayList<String> flags = new ArrayList<>();
	public MapPosition overworldPosition;
	public String dungeonKey;
}
