/*
 * Fills a cave storage room after its walkway is determined, in a fixed order: maybe a workbench,
 * then crates, then barrels, so earlier items claim tiles first in map.tileReservation. The
 * workbench and barrels use PlacementRequest lists with FeaturePlacement.tryPlace. Crates pick
 * between that and PlacementRequest2 depending on whether the crate has a loot table.
 */
package modules.dungeon.roomDecorators.cave;

import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class CaveStorage_Room extends RoomDecorator {

	private static final long serialVersionUID = -5422264252375977160L;

	public CaveStorage_Room() {
		super("cave_storage");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeWorkbench(map, room);
		placeCrates(map, room);
		placeBarrels(map, room);
	}

	private void placeWorkbench(MapGenContext map, MapRoom room) {
		// Returns when the .6 roll passes, so the workbench is attempted only on the remaining
		// chance.
		if (Utils.roll(.6)) {
			return;
		}

		ArrayList<PlacementRequest> placements = PlacementRequest.north(new PlaceableFeature(Feature.get("workbench_station_north")), 1);
		FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
	}

	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		int barrels = Utils.randInt(2, 6);

		for (int x = 0; x < barrels; ++x) {
			// Each barrel gets candidate requests for the four directions and is tried
			// independently; a barrel that fits nowhere is skipped, because the tryPlace result is
			// ignored.
			ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}

	private void placeCrates(MapGenContext map, MapRoom mapRoom) {
		int randomCrates = Utils.randInt(1, 3);

		for (int x = 0; x < randomCrates; ++x) {
			PlaceableFeature crate = MapUtil.getPossiblyBrokenCrate();

			// Crates carrying a loot table go through PlacementRequest2 with preferred adjacency
			// and reserveSpace; crates without one are requested at the center with no buffer.
			if (crate.lootTable != null) {
				PlacementRequest2.placeFeature(crate)
						.withAreaRestriction(mapRoom.mapArea())
						.withPreferredAdjacency(1)
						.applyTo(map)
						.reserveSpace(map.tileReservation, 1);
			}

			else {
				ArrayList<PlacementRequest> placements = PlacementRequest.center(crate, PlacementBuffer.None);
				FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			}
		}
	}

}
