/*
 * A decoration step applied to one island within a map context.
 */
package modules.dungeon.mapEvents.desert;

import dot.mapgen3.MapIsland;
import dot.mapgen3.events.MapGenContext;

public interface DesertIslandDecorator {
	void execute(MapIsland island, MapGenContext map);
}
