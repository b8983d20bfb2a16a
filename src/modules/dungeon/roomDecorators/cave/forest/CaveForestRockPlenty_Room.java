/*
 * Decorates a cave-forest room heavily with stone. It computes the room walkway first, then places
 * a batch of grenzite, a batch of random rocks and occasional crystals. Every placement is
 * confined to the room's area and recorded in the map's tile reservation. The steps run in a fixed
 * order inside _apply and share only the map context and the room area.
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

public class CaveForestRockPlenty_Room extends RoomDecorator {
	private static final long serialVersionUID = 2325178273612320317L;

	public CaveForestRockPlenty_Room() {
		super("cave_forest_rock_plenty");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		// Base grenzite batch of randInt(4, 6) pieces; each prefers adjacency 1 and reserves a
		// margin of 1 around itself.
		int grenzite = Utils.randInt(4, 6);
		for (int x = 0; x < grenzite; ++x) {
			PlacementRequest2.placeFeature("grenzite")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}

		// A 0.06 roll adds a second, smaller batch of randInt(1, 3) pieces. grenzite is reused as
		// the counter, so the first batch's count is overwritten.
		if (Utils.roll(0.06)) {
			grenzite = Utils.randInt(1, 3);
			for (int x = 0; x < grenzite; ++x) {
				PlacementRequest2.placeFeature("grenzite")
					.withAreaRestriction(roomArea)
					.withPreferredAdjacency(1)
					.applyTo(map)
					.reserveSpace(map.tileReservation, 1);
			}
		}

		// Each iteration picks a fresh random rock type, and rocks reserve without the extra
		// margin the grenzite uses.
		int rocks = Utils.randInt(4, 6);
		for (int x = 0; x < rocks; ++x) {
			PlacementRequest2.placeFeature(MapUtil.getRandomRock())
				.withAreaRestriction(roomArea)
				.applyTo(map)
				.reserveSpace(map.tileReservation);
		}

		// The two crystal rolls, 0.1 and 0.05, are independent, so a room gets zero, one or two
		// crystal requests.
		if (Utils.roll(0.1)) {
			PlacementRequest2.placeFeature("crystal")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}

		if (Utils.roll(0.05)) {
			PlacementRequest2.placeFeature("crystal")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}
	}
}
