/*
 * Decorates a small room, with width and height each from randInt(4, 6), holding a single bonfire.
 * After reserving the tile in front of the door, it places the bonfire at the exact center with
 * one tile of padding. The constructor sets avoidDoors for this decorator.
 */
package modules.factions.blackwoodmarauders.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class BlackwoodMaraudersBonfire extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public BlackwoodMaraudersBonfire() {
		super("blackwood_marauders_bonfire");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		var width = Utils.randInt(4, 6);
		var height = Utils.randInt(4, 6);
		return new MapSize(width,height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		var roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());		
		PlacementRequest.placeFeature("bonfire")
			.atLocation(PlacementLocation.ExactCenter)
			.withPadding(1)
			.applyTo(map.tileReservation, room);
	}
}
