/*
 * Lighter-stone variant of the cave-forest rock decoration. It computes the room walkway, then
 * places a small grenzite batch with a rare extra piece, a batch of random rocks and up to two
 * chance crystals. All of these are restricted to the room area and recorded in the map's tile
 * reservation.
 */
package modules.dungeon.roomDecorators.cave.forest;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class CaveForestRock_Room extends RoomDecorator {
	private static final long serialVersionUID = -4462557481090899631L;

	public CaveForestRock_Room() {
		super("cave_forest_rock");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		// Only randInt(1, 2) grenzite here, against randInt(4, 6) in the plentiful variant.
		int grenzite = Utils.randInt(1, 2);
		for (int x = 0; x < grenzite; ++x) {
			PlacementRequest2.placeFeature("grenzite")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}

		// A 0.06 roll adds exactly one more grenzite rather than a second batch.
		if (Utils.roll(0.06)) {
			PlacementRequest2.placeFeature("grenzite")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}

		// Rocks draw a new random type per iteration and reserve with no margin argument.
		int rocks = Utils.randInt(4, 6);
		for (int x = 0; x < rocks; ++x) {
			PlacementRequest2.placeFeature(MapUtil.getRandomRock())
				.withAreaRestriction(roomArea)
				.applyTo(map)
				.reserveSpace(map.tileReservation);
		}

		// The crystal rolls are 0.07 and 0.03 and are independent of each other, so both can
		// succeed.
		if (Utils.roll(0.07)) {
			PlacementRequest2.placeFeature("crystal")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}

		if (Utils.roll(0.03)) {
			PlacementRequest2.placeFeature("crystal")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}
	}
}
