/*
 * Fills a sleeping room with beds, edge crates and, on an even roll, a statue at the north edge,
 * after working out a walkway. Beds go in first, so the crates and the statue only get tiles that
 * the bed patterns left unreserved in map.tileReservation.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.GremlinBeds2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.GremlinBeds2b_PlaceableFeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class GremlinBedroomRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 2906612605012567173L;

	public GremlinBedroomRoomDecorator() {
		super("gremlin_bedroom");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator	= new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeBed(map, room);
		addCrates(map, room);
		
		if(Utils.roll(.5)) PlacementRequest.placeFeature("gremlin_statue").atLocation(PlacementLocation.NorthEdge).withSouthPadding(1).applyTo(map.tileReservation, room);			
	}

	private void addCrates(MapGenContext map, MapRoom room) {
		PlacementRequest crate1 = PlacementRequest.placeLootableFeature("crate", "gremlin_crate").atLocation(PlacementLocation.NorthEdge).withSouthPadding(1);
		PlacementRequest crate2 = PlacementRequest.placeLootableFeature("crate", "gremlin_crate").atLocation(PlacementLocation.EastEdge).withWestPadding(1);
		PlacementRequest crate3 = PlacementRequest.placeLootableFeature("crate", "gremlin_crate").atLocation(PlacementLocation.SouthEdge).withNorthPadding(1);
		PlacementRequest crate4 = PlacementRequest.placeLootableFeature("crate", "gremlin_crate").atLocation(PlacementLocation.WestEdge).withEastPadding(1);
		// This count of 1 to 3 is passed to the batch, which chooses among four edge crates, each
		// padded toward the inside of the room.
		int edgeCrates = Utils.randInt(1, 3);

		PlacementBatch.placeRandomFeature()
			.addOption(crate1)
			.addOption(crate2)
			.addOption(crate4)
			.addOption(crate3)
			.applyTo(map.tileReservation, room, edgeCrates);
	}

	private void placeBed(MapGenContext map, MapRoom room) {
		PlacementRequest.placePattern(new GremlinBeds2b_PlaceableFeaturePattern()).tileVertically().withPadding(1).applyTo(map.tileReservation, room);
		
		// beds always equals size-1 and is at least 2. Width 9 gives round(4.5)=5 and beds 4;
		// width 4 gives size 3 and beds 2.
		long size = Math.max(3, Math.round(room.size.width / 2.0));
		int beds = (int)Math.min(size-1, size+2);
		// Each success of the centred two-bed pattern takes 2 off the count. The second try runs
		// even when only 1 is left, so width 7 (beds 3) ends at -1 after two successes.
		if (beds>=2) {
			GremlinBeds2_PlaceableFeaturePattern bedsPattern = new GremlinBeds2_PlaceableFeaturePattern();
			ArrayList<PlacementRequest> placements = PlacementRequest.center(bedsPattern);
			boolean success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
			if (success) beds -= 2;
			success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
			if (success) beds -= 2;
		}
		
		// A second pass makes two more tries when the first pass left at least 2. For example,
		// width 13 starts with beds 6.
		if (beds>=2) {
			GremlinBeds2_PlaceableFeaturePattern bedsPattern = new GremlinBeds2_PlaceableFeaturePattern();
			ArrayList<PlacementRequest> placements = PlacementRequest.center(bedsPattern);
			boolean success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
			if (success) beds -= 2;
			success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
			if (success) beds -= 2;
		}

		// An odd remainder gets a single haybed. For example, width 11 gives beds 5, and 1 is left
		// after two successes.
		if (beds>0) {
			beds = 1;
			ArrayList<PlacementRequest> placements = PlacementRequest.center(new PlaceableFeature(Feature.get("gremlin_haybed")));
			FeaturePlacement.tryPlace(map.tileReservation, room, placements, beds);
		}
	}
}
