/*
 * Decorates all rooms and then all hallways, with door tiles reserved both before and after
 * decorating. Once those steps finish, walls blocking standard doors can optionally be removed.
 * The removeWallsBlockingDoors flag defaults to false.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;

public class DecorateRoomsMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 3934467887195138554L;
	private boolean removeWallsBlockingDoors;

	public DecorateRoomsMapEvent() {
		super("DecorateRooms");
	}

	@Override
	public MapgenEvent create(Params params) {
		DecorateRoomsMapEvent copy = new DecorateRoomsMapEvent();
		copy.removeWallsBlockingDoors = params.getBoolean("removeWallsBlockingDoors", false);
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		// Reserving doors before decorating means the decorators run with door tiles already
		// reserved.
		MapGenUtil.reserveDoors(map, map.doors);
		MapGenUtil.reserveDoors(map, map.emptyDoors);
		
		MapGenUtil.decorateRooms(map, map.rooms);
		MapGenUtil.decorateRooms(map, map.hallways);
		
		// Reserving again after decorating makes reserveDoors, not the decorators, the last step
		// to set door tiles.
		MapGenUtil.reserveDoors(map, map.doors);
		MapGenUtil.reserveDoors(map, map.emptyDoors);
		
		if (removeWallsBlockingDoors) {
			// Only map.doors are passed here. Empty doors are not included.
			MapGenUtil.removeWallsBlockingDoors(map, map.doors);
		}
	}
}
