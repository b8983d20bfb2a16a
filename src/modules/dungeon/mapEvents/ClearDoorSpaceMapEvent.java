/*
 * For each empty door on the map, clears walls in a 2 by 2 block offset one tile up and left of
 * the door, then reserves the same block with reservation value 2. The class is marked deprecated.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;

@Deprecated
public class ClearDoorSpaceMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 5445818146400196331L;

	public ClearDoorSpaceMapEvent() {
		super("ClearDoorSpace");
	}

	@Override
	public MapgenEvent create(Params params) {
		ClearDoorSpaceMapEvent copy = new ClearDoorSpaceMapEvent();
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		// The offsets place the block's corner at (x - 1, y - 1). For example, a door at (10, 5)
		// clears and reserves the block starting at (9, 4) with size 2 by 2.
		final int doorOffsetX = -1;
		final int doorOffsetY = -1;
		final int doorWidth = 2;
		final int doorHeight = 2;
		
		for (PlacedDoor door: map.emptyDoors) {
			map.clearWalls(door.position.x + doorOffsetX, door.position.y + doorOffsetY, doorWidth, doorHeight);
			// Reservation comes after clearing and covers exactly the same rectangle.
			map.reserveArea(door.position.x + doorOffsetX, door.position.y + doorOffsetY, doorWidth, doorHeight, (byte) 2);
		}
	}
}
