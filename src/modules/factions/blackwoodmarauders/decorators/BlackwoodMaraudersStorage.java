/*
 * Dresses a dungeon room as a storage area. It runs the walkway calculation on the room's area,
 * then places a workbench, crate sets, loose crates and barrels, in that order. Every placement
 * goes through the tile reservation held on the map context, so tiles taken by an earlier item are
 * not free for later ones. The workbench goes first and gets the widest choice of spots.
 */
package modules.factions.blackwoodmarauders.decorators;

import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Crates3_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class BlackwoodMaraudersStorage extends RoomDecorator {

	private static final long serialVersionUID = -3931735256410119946L;

	public BlackwoodMaraudersStorage() {
		super("blackwood_marauders_storage");
	}

	/**
	 * Placement order matters here. The workbench, which needs the most room, is placed before the
	 * crates and barrels fill the free tiles. avoidDoors is only set once all three placement
	 * steps have run.
	 */
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeWorkbench(map, room);
		placeCrates(map, room);
		placeBarrels(map, room);
		this.avoidDoors = true;
	}

	/**
	 * Tries five requests for the same feature and stops at the first that succeeds. The first
	 * three are north-fitted: west, east and south padding, then west and east padding only, then
	 * no padding. The last two are centred: side and south padding, then south padding only. If
	 * all five fail, the room gets no workbench.
	 */
	private void placeWorkbench(MapGenContext map, MapRoom room) {
		boolean success = PlacementRequest.placeFeature("workbench_station_north").atLocation(PlacementLocation.NorthFitted).withWestPadding(1)
				.withEastPadding(1).withSouthPadding(1).applyTo(map.tileReservation, room);
		if (success) {
			return;
		}
		success = PlacementRequest.placeFeature("workbench_station_north").atLocation(PlacementLocation.NorthFitted).withWestPadding(1).withEastPadding(1)
				.applyTo(map.tileReservation, room);
		if (success) {
			return;
		}
		success = PlacementRequest.placeFeature("workbench_station_north").atLocation(PlacementLocation.NorthFitted).applyTo(map.tileReservation, room);
		if (success) {
			return;
		}
		success = PlacementRequest.placeFeature("workbench_station_north").atLocation(PlacementLocation.Center).withWestPadding(1).withEastPadding(1)
				.withSouthPadding(1).applyTo(map.tileReservation, room);
		if (success) {
			return;
		}
		success = PlacementRequest.placeFeature("workbench_station_north").atLocation(PlacementLocation.Center).withSouthPadding(1).applyTo(map.tileReservation, room);
	}

	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		// Each barrel gets its own north/east/west/south request list and one tryPlace call. A
		// barrel that cannot be placed is not retried, so the room may hold fewer barrels than
		// drawn.
		int barrels = Utils.randInt(2, 5);
		for (int x = 0; x < barrels; ++x) {
			ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}

	private void placeCrates(MapGenContext map, MapRoom mapRoom) {
		int crates = 0;
		int sets = Utils.randInt(1, 2);
		Crates3_Placeable_FeaturePattern crates3 = new Crates3_Placeable_FeaturePattern();
		ArrayList<PlacementRequest> placements = PlacementRequest.center(crates3);
		// The same request list for the three-crate pattern is reused for each set. The loop stops
		// at the first set that cannot be placed, and crates grows by 3 per placed set.
		for (int x = 0; x < sets; ++x) {
			boolean success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			if (!success) {
				break;
			}
			crates += 3;
		}

		int randomCrates = Utils.randInt(1, 2);
		for (int x = 0; x < randomCrates; ++x) {
			// Single crates are centred with PlacementBuffer.None, unlike the pattern sets above,
			// so they can sit close to other features.
			placements = PlacementRequest.center(MapUtil.getPossiblyBrokenCrate(), PlacementBuffer.None);
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}
}
