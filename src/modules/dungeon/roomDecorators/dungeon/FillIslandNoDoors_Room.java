/*
 * Raises an island in a room while keeping doorways clear. It works out a straight walkway, has
 * RoomTransformations place the island, and then may set a tier-one chest on the island. The
 * avoidDoors flag is set in the constructor.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomTransformations;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class FillIslandNoDoors_Room extends RoomDecorator {
	private static final long serialVersionUID = 1429204545700783435L;

	public FillIslandNoDoors_Room() {
		super("FillIslandNoDoors");

		avoidDoors = true;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());

		MapArea island = RoomTransformations.placeIsland(map, room);

		// The chest goes one tile left of the island's center with zero padding. The placement
		// result is ignored, so the room may end with no chest even when the roll passes.
		if (Utils.roll(0.5)) {
			PlacementRequest.placeLootableFeature("chest_1_north", "chest_t1")
				.atLocation(island.getCenter().shift(-1, 0))
				.withPadding(0)
				.applyTo(map.tileReservation, room);
		}
	}
}
