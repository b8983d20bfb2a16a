/*
 * Opens space around doors. For each door it clears the door tile and then clears any of its eight
 * neighbours that has at most one adjacent wall. create reads two flags, with empty doors included
 * by default and standard doors excluded by default. _execute then runs process on map.emptyDoors,
 * map.doors or both.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;

import java.util.ArrayList;

public class ClearDoorSpaceWideMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 7737816965398918432L;
	private boolean includeEmptyDoors;
	private boolean includeStandardDoors;
	
	public ClearDoorSpaceWideMapEvent() {
		super("ClearDoorSpaceWide");
	}

	@Override
	public MapgenEvent create(Params params) {
		ClearDoorSpaceWideMapEvent copy = new ClearDoorSpaceWideMapEvent();
		copy.includeEmptyDoors = params.getBoolean("includeEmptyDoors", true);
		copy.includeStandardDoors = params.getBoolean("includeStandardDoors", false);
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		
		// Empty doors are processed before standard doors when both flags are set.
		if (includeEmptyDoors) {
			process(map, map.emptyDoors);
		}
		
		if (includeStandardDoors) {
			process(map, map.doors);
		}
	}

	private void process(MapGenContext map, ArrayList<PlacedDoor> doors) {
		for (PlacedDoor door: doors) {
			// Clearing the door tile first lowers the wall counts that its neighbours see below.
			map.clearWalls(door.position.x, door.position.y, 1, 1);
			
			// Neighbours are visited column by column from x = -1. A tile cleared earlier can drop
			// a later neighbour's count to 1 or less, so the visit order affects which tiles open.
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					if (x == 0 && y == 0) {
						continue;
					}
					
					int xCo = door.position.x + x;
					int yCo = door.position.y + y;
					
					int count = MapUtil.adjacentWallCount(map, xCo, yCo, false);
					// A neighbour with zero or one adjacent wall, as counted by adjacentWallCount
					// with false, is cleared. Tiles with two or more stay.
					if (count <= 1) {
						map.clearWalls(xCo, yCo, 1, 1);
					}
				}
			}
		}
	}
	
}
