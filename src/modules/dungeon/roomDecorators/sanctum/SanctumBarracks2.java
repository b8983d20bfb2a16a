/*
 * Builds a fixed barracks layout inside a room: an outer wall frame, five small bed chambers and a
 * hallway, all at offsets from the room's origin. _apply first reserves the room's critical entry
 * tiles, then adds the walls, then bores the entries, and only then furnishes the chambers and the
 * hallway. Each chamber method adds its door or doors, places a bed pattern when its sub-chamber
 * check passes, and hands a list of candidate slots and a randomly picked count to tryPlaceAmount.
 * All placements write into the shared map.tileReservation, so features placed earlier can take
 * tiles that later calls would want.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.RandomizedBedArea_FeaturePattern;
import dot.mapgen3.patterns.SanctumLargeGardenPlot_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;
import dalrovel.rand.ChancePicker;

import java.util.ArrayList;

public class SanctumBarracks2 extends RoomDecorator {
	/**
	 * Fixes the serialized form of this class; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8369473013383209640L;

	public SanctumBarracks2() {
		super("sanctum_barracks_2");
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// The wall table in addWalls uses x offsets from -1 to 23 and y offsets from -1 to 19, so
		// its outer frame reaches beyond this 22 by 18 size.
		return new MapSize(22,18);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		// Entry tiles are found and reserved before addWalls runs, and drillEntry runs after it,
		// so the wall pass is followed by boring the room's entrances open again.
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		
		addWalls(map, room);
		
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());
		
		// The order matters because every call below reserves tiles in map.tileReservation;
		// earlier chambers claim space first and the hallway furnishing gets whatever remains.
		bedRoom1(map, room);
		bedRoom2(map, room);
		bedRoom3(map, room);
		bedRoom4(map, room);
		bedRoom5(map, room);
		
		hallWay(map, room);
	}

	private void hallWay(MapGenContext map, MapRoom room) {
		// hallway placements
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<PlacementRequest>();
		// Each hallway slot sits directly below a wall tile in the table: (3,6) under (3,5), (9,6)
		// under (9,5) and (20,13) under (20,12).
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.North, 3, 6);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.North, 9, 6);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.North, 20, 13);

		// The weights 0.65, 0.25 and 0.05 favour one hallway feature; or(0) is the value used when
		// none of the listed chances is picked.
		Integer amount = ChancePicker.<Integer>begin().chance(0.65, 1).chance(0.25, 2).chance(0.05, 3).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
		
		// The fountain and the fourth garden plot share the spot (12,10), so this roll also
		// decides whether that spot is free for a plot below.
		boolean placeFountain = Utils.roll(0.25);
		if (placeFountain) {
			PlacementRequest.placeFeature("cultist_fountain_01")
				.atLocation(12, 10, true)
				.applyTo(map.tileReservation, room);
		}
		// With a 0.35 roll passed, each plot is then tried separately at 0.5, so any subset of the
		// three or four plots may appear.
		boolean placeGardenPlots = Utils.roll(0.35);
		if (placeGardenPlots) {
			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
				.withChanceToPlace(0.5)
				.atLocation(2, 8, true)
				.applyTo(map.tileReservation, room);
			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
				.withChanceToPlace(0.5)
				.atLocation(7, 8, true)
				.applyTo(map.tileReservation, room);
			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
				.withChanceToPlace(0.5)
				.atLocation(18, 14, true)
				.applyTo(map.tileReservation, room);
			// Only offered when no fountain was requested at (12,10), so the two are never asked
			// to place at the same spot.
			if (!placeFountain) {
				PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
					.withChanceToPlace(0.5)
					.atLocation(12, 10, true)
					.applyTo(map.tileReservation, room);
			}
		}
	}

	private void addWalls(MapGenContext map, MapRoom room) {
		// Each entry is {x, y, 15} relative to the room; the third value is 15 in every entry. The
		// columns x = -1, 22, 23 and the rows y = -1, 18, 19 are complete, while the inner runs
		// split off the chambers. The doors of chambers 1, 2, 4 and 5 sit on gaps left in these
		// runs, for example (1,5) between (0,5) and (2,5), and (6,12) where column 6 has no entry
		// at y = 12.
		int[][] walls = {
			{-1,-1, 15},
			{-1,0, 15},
			{-1,1, 15},
			{-1,2, 15},
			{-1,3, 15},
			{-1,4, 15},
			{-1,5, 15},
			{-1,6, 15},
			{-1,7, 15},
			{-1,8, 15},
			{-1,9, 15},
			{-1,10, 15},
			{-1,11, 15},
			{-1,12, 15},
			{-1,13, 15},
			{-1,14, 15},
			{-1,15, 15},
			{-1,16, 15},
			{-1,17, 15},
			{-1,18, 15},
			{-1,19, 15},
			{0,-1, 15},
			{0,5, 15},
			{0,12, 15},
			{0,18, 15},
			{0,19, 15},
			{1,-1, 15},
			{1,12, 15},
			{1,18, 15},
			{1,19, 15},
			{2,-1, 15},
			{2,5, 15},
			{2,18, 15},
			{2,19, 15},
			{3,-1, 15},
			{3,5, 15},
			{3,12, 15},
			{3,18, 15},
			{3,19, 15},
			{4,-1, 15},
			{4,0, 15},
			{4,1, 15},
			{4,2, 15},
			{4,3, 15},
			{4,4, 15},
			{4,5, 15},
			{4,12, 15},
			{4,13, 15},
			{4,14, 15},
			{4,15, 15},
			{4,16, 15},
			{4,17, 15},
			{4,18, 15},
			{4,19, 15},
			{5,-1, 15},
			{5,0, 15},
			{5,5, 15},
			{5,12, 15},
			{5,18, 15},
			{5,19, 15},
			{6,-1, 15},
			{6,5, 15},
			{6,18, 15},
			{6,19, 15},
			{7,-1, 15},
			{7,12, 15},
			{7,18, 15},
			{7,19, 15},
			{8,-1, 15},
			{8,5, 15},
			{8,12, 15},
			{8,18, 15},
			{8,19, 15},
			{9,-1, 15},
			{9,5, 15},
			{9,12, 15},
			{9,13, 15},
			{9,18, 15},
			{9,19, 15},
			{10,-1, 15},
			{10,0, 15},
			{10,5, 15},
			{10,13, 15},
			{10,14, 15},
			{10,18, 15},
			{10,19, 15},
			{11,-1, 15},
			{11,0, 15},
			{11,1, 15},
			{11,2, 15},
			{11,3, 15},
			{11,4, 15},
			{11,5, 15},
			{11,14, 15},
			{11,15, 15},
			{11,18, 15},
			{11,19, 15},
			{12,-1, 15},
			{12,0, 15},
			{12,5, 15},
			{12,15, 15},
			{12,16, 15},
			{12,17, 15},
			{12,18, 15},
			{12,19, 15},
			{13,-1, 15},
			{13,5, 15},
			{13,18, 15},
			{13,19, 15},
			{14,-1, 15},
			{14,5, 15},
			{14,6, 15},
			{14,18, 15},
			{14,19, 15},
			{15,-1, 15},
			{15,5, 15},
			{15,6, 15},
			{15,7, 15},
			{15,8, 15},
			{15,18, 15},
			{15,19, 15},
			{16,-1, 15},
			{16,6, 15},
			{16,7, 15},
			{16,8, 15},
			{16,9, 15},
			{16,10, 15},
			{16,18, 15},
			{16,19, 15},
			{17,-1, 15},
			{17,10, 15},
			{17,11, 15},
			{17,18, 15},
			{17,19, 15},
			{18,-1, 15},
			{18,11, 15},
			{18,12, 15},
			{18,18, 15},
			{18,19, 15},
			{19,-1, 15},
			{19,12, 15},
			{19,18, 15},
			{19,19, 15},
			{20,-1, 15},
			{20,12, 15},
			{20,18, 15},
			{20,19, 15},
			{21,-1, 15},
			{21,0, 15},
			{21,12, 15},
			{21,18, 15},
			{21,19, 15},
			{22,-1, 15},
			{22,0, 15},
			{22,1, 15},
			{22,2, 15},
			{22,3, 15},
			{22,4, 15},
			{22,5, 15},
			{22,6, 15},
			{22,7, 15},
			{22,8, 15},
			{22,9, 15},
			{22,10, 15},
			{22,11, 15},
			{22,12, 15},
			{22,13, 15},
			{22,14, 15},
			{22,15, 15},
			{22,16, 15},
			{22,17, 15},
			{22,18, 15},
			{22,19, 15},
			{23,-1, 15},
			{23,0, 15},
			{23,1, 15},
			{23,2, 15},
			{23,3, 15},
			{23,4, 15},
			{23,5, 15},
			{23,6, 15},
			{23,7, 15},
			{23,8, 15},
			{23,9, 15},
			{23,10, 15},
			{23,11, 15},
			{23,12, 15},
			{23,13, 15},
			{23,14, 15},
			{23,15, 15},
			{23,16, 15},
			{23,17, 15},
			{23,18, 15},
			{23,19, 15},
		};
		map.addRoomWallsSafe(room, walls);
	}

	/**
	 * Furnishes the south-west chamber, whose door is the gap at (2,12) in the wall table.
	 */
	private void bedRoom4(MapGenContext map, MapRoom room) {
		// door into bed room 4
		map.addDoor(new MapPosition(room.position.x + 2, room.position.y + 12));
		
		// The same point (1,14) is checked here and used as the pattern's location, so the bed
		// pattern is only tried when this check passes, and then at 0.9.
		boolean isContained = MapUtil.isSubChamberContained(map, room, 1, 14, 100);
		if (isContained) {
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
				.withChanceToPlace(0.9)
				.atLocation(1, 14, true)
				.applyTo(map.tileReservation, room);
		}
		
		// bed room 4 placements
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<PlacementRequest>();
		// Candidate slots hug the chamber's walls, each paired with the side it faces;
		// tryPlaceAmount draws from these up to the rolled amount.
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 0, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 14);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 16);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 15);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 1, 17);

		Integer amount = ChancePicker.<Integer>begin().chance(0.65, 1).chance(0.25, 2).chance(0.05, 3).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
	}

	/**
	 * Furnishes the chamber entered through the gap at (6,12), east of chamber 4.
	 */
	private void bedRoom5(MapGenContext map, MapRoom room) {
		// door into bed room 5
		map.addDoor(new MapPosition(room.position.x + 6, room.position.y + 12));
		
		boolean isContained = MapUtil.isSubChamberContained(map, room, 6, 14, 100);
		if (isContained) {
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
				.withChanceToPlace(0.9)
				.atLocation(6, 14, true)
				.applyTo(map.tileReservation, room);
		}
		
		// bed room 5 placements
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<PlacementRequest>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 7, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 11, 16);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 5, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 5, 15);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 6, 17);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 8, 17);

		Integer amount = ChancePicker.<Integer>begin().chance(0.65, 1).chance(0.25, 2).chance(0.05, 3).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
	}

	/**
	 * Furnishes the large north-east chamber, the only one with a choice of doors and its own bed
	 * rows.
	 */
	private void bedRoom3(MapGenContext map, MapRoom room) {
		// doors into bed room 3
		int doorType = Utils.randInt(1, 3);
		if (doorType == 1 || doorType == 3) {
			map.addDoor(new MapPosition(room.position.x + 13, room.position.y + 5));
		}
		if (doorType == 2 || doorType == 3) {
			map.addDoor(new MapPosition(room.position.x + 19, room.position.y + 12));
		}

		// place special bed layout
		boolean isContained = MapUtil.isSubChamberContained(map, room, 15, 2, 100);
		if (isContained) {
			// 1 gives both bed rows, 2 only the north row, 3 only the west row, and the fallback 0
			// gives neither.
			int bedType = ChancePicker.<Integer>begin()
				.chance(0.66, 1) // north and west bed rows
				.chance(0.33, 2) // north bed row only
				.chance(0.33, 3) // west bed row only
				.or(0);
			if (bedType == 1 || bedType == 2) {
				// North row: three beds two tiles apart at x = 13, 15 and 17 on y = 2, each rolled
				// on its own at 0.7, so a row can come out partly filled.
				PlacementRequest.placeFeature("bed_1_north")
					.withChanceToPlace(0.7)
					.atLocation(13, 2, true)
					.applyTo(map.tileReservation, room);
				PlacementRequest.placeFeature("bed_1_north")
					.withChanceToPlace(0.7)
					.atLocation(15, 2, true)
					.applyTo(map.tileReservation, room);
				PlacementRequest.placeFeature("bed_1_north")
					.withChanceToPlace(0.7)
					.atLocation(17, 2, true)
					.applyTo(map.tileReservation, room);
			}
			if (bedType == 1 || bedType == 3) {
				// West row: four beds down x = 19 at y = 2, 4, 6 and 8, each again rolled on its
				// own at 0.7.
				PlacementRequest.placeFeature("bed_1_west")
					.withChanceToPlace(0.7)
					.atLocation(19, 2, true)
					.applyTo(map.tileReservation, room);
				PlacementRequest.placeFeature("bed_1_west")
					.withChanceToPlace(0.7)
					.atLocation(19, 4, true)
					.applyTo(map.tileReservation, room);
				PlacementRequest.placeFeature("bed_1_west")
					.withChanceToPlace(0.7)
					.atLocation(19, 6, true)
					.applyTo(map.tileReservation, room);
				PlacementRequest.placeFeature("bed_1_west")
					.withChanceToPlace(0.7)
					.atLocation(19, 8, true)
					.applyTo(map.tileReservation, room);
			}
		}

		// bed room 3 placements
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<PlacementRequest>();
		// Fourteen slots line the north, west, east and south walls of this chamber, more than any
		// other chamber.
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 13, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 15, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 17, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 19, 0);

		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 12, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 12, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 17, 6);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 17, 8);

		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 21, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 21, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 21, 5);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 21, 7);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 21, 9);

		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 20, 11);

		// This larger chamber allows up to five features, with 1 most likely and 4 or 5 rare.
		Integer amount = ChancePicker.<Integer>begin().chance(0.42, 1).chance(0.35, 2).chance(0.15, 3).chance(0.03, 4).chance(0.01, 5).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
	}

	/**
	 * Furnishes the north-middle chamber entered through the gap at (7,5).
	 */
	private void bedRoom2(MapGenContext map, MapRoom room) {
		// door into bed room 2
		map.addDoor(new MapPosition(room.position.x + 7, room.position.y + 5));

		boolean isContained = MapUtil.isSubChamberContained(map, room, 6, 1, 100);
		if (isContained) {
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
				.withChanceToPlace(0.9)
				.atLocation(6, 1, true)
				.applyTo(map.tileReservation, room);
			
			// A second bed pattern goes either at (9,1) or at (9,3), never both, and is then
			// placed at 0.7.
			if (Utils.randBoolean()) {
				PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
					.withChanceToPlace(0.7)
					.atLocation(9, 1, true)
					.applyTo(map.tileReservation, room);
			} else {
				PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
					.withChanceToPlace(0.7)
					.atLocation(9, 3, true)
					.applyTo(map.tileReservation, room);
			}
		}

		// bed room 2 placements
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<PlacementRequest>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 6, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 8, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 5, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 5, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 10, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 10, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 8, 4);

		// Uses the same wider count range as chamber 3, up to five features.
		Integer amount = ChancePicker.<Integer>begin().chance(0.42, 1).chance(0.35, 2).chance(0.15, 3).chance(0.03, 4).chance(0.01, 5).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
	}

	/**
	 * Furnishes the north-west chamber entered through the gap at (1,5).
	 */
	private void bedRoom1(MapGenContext map, MapRoom room) {
		// door into bed room 1
		map.addDoor(new MapPosition(room.position.x + 1, room.position.y + 5));

		boolean isContained = MapUtil.isSubChamberContained(map, room, 1, 1, 100);
		if (isContained) {
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
				.withChanceToPlace(0.9)
				.atLocation(1, 1, true)
				.applyTo(map.tileReservation, room);
		}

		// bed room 1 placements
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<PlacementRequest>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 0, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 2, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 2, 4);

		// For example, picking 2 here asks tryPlaceAmount for two of the six slots listed above.
		Integer amount = ChancePicker.<Integer>begin().chance(0.65, 1).chance(0.25, 2).chance(0.05, 3).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
	}
}
