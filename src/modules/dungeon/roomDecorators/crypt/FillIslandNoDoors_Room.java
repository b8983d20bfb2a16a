/*
 * Lays a straight walkway, places an island through RoomTransformations and, when a roll passes,
 * puts a lootable chest next to the island's center.
 */
package modules.dungeon.roomDecorators.crypt;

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

	private static final long serialVersionUID = -843427865110907129L;

	public FillIslandNoDoors_Room() {
		super("CryptFillIslandNoDoors");
		this.avoidDoors = true;
	}

	@Override
	public void _apply(final MapGenContext map, final MapRoom room, final Params params) {
		final RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());
		
		final MapArea island = RoomTransformations.placeIsland(map, room);

		if (Utils.roll(0.5)) {
			// The chest goes one tile toward negative x from the island center, with no padding,
			// and uses the crypt_chest_room loot table.
			PlacementRequest.placeLootableFeature("darkwood_chest_1_north", "crypt_chest_room")
					.atLocation(island.getCenter().shift(-1, 0))
					.withPadding(0)
					.applyTo(map.tileReservation, room);
		}
	}
}
