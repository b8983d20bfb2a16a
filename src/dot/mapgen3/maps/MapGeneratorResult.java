/*
 * Map generation result: the starter floor, room and position, plus a floor list that starts
 * empty.
 */
package dot.mapgen3.maps;

import dot.data.MapZone;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MapGeneratorResult {
	
	public MapZone starterFloor;
	
	public ArrayList<MapZone> floors = new ArrayList<>();

	public MapArea starterRoom;

	public MapPosition starterPosition;
}
