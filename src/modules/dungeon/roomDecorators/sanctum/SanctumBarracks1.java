/*
 * Builds one barracks-style room layout: it lays a fixed table of interior and border walls, keeps
 * the room's entries open, adds four doors into four side chambers, and fills each chamber and
 * then the open middle with randomly chosen beds, slot features and shelves. _apply runs the steps
 * in a fixed order. Entry tiles are found and reserved before any wall exists, and the entries are
 * drilled once the walls are in. The chambers come next, then the hallway. Each placement is
 * requested against the same map.tileReservation, so later requests work with whatever tiles
 * earlier ones left.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.RandomizedBedArea_FeaturePattern;
import dot.mapgen3.patterns.RandomizedCultistShelfNarrow_FeaturePattern;
import dot.mapgen3.patterns.RandomizedCultistShelfWide_FeaturePattern;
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

public class SanctumBarracks1 extends RoomDecorator {

	private static final long serialVersionUID = 2404599397502934310L;

	public SanctumBarracks1() {
		super("sanctum_barracks_1");
		// Set in the constructor so it holds before _apply runs; what it changes is handled by
		// RoomDecorator.
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// The wall table in addWalls uses columns -1 to 15 and rows -1 to 19 around this 14 by 18
		// area.
		return new MapSize(14, 18);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		// Entry tiles are taken from the room area while it has no interior walls yet, so the
		// walls laid next cannot change which tiles count as critical.
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		addWalls(map, room);
		// Drilling runs after addWalls with the tiles found before the walls existed, so the
		// entries are bored after the wall table is applied.
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());
		bedRoom1(map, room);
		bedRoom2(map, room);
		bedRoom3(map, room);
		bedRoom4(map, room);
		// The hallway goes last, so its features are only tried on tiles the four chambers have
		// not already claimed.
		hallway(map, room);
	}

	private void hallway(MapGenContext map, MapRoom room) {
		{
			// Each of the three hallway features rolls on its own, so several can be tried in one
			// room; all three are tried with chance 0.4 × 0.25 × 0.2 = 0.02.
			boolean placeWorkStation = Utils.roll(0.4);
			if (placeWorkStation) {
				// The work station sits at room offset (11, 7) with one tile of padding to its
				// south.
				PlacementRequest.placeFeature(SanctumMapUtil.getBarracksWorkStation("north")).withSouthPadding(1)
						.atLocation(11, 7, true).applyTo(map.tileReservation, room);
			}
		}
		{
			boolean placeFountain = Utils.roll(0.25);
			if (placeFountain) {
				// The fountain at (7, 8) lies one column from the garden plot origin at (6, 8),
				// and the two are requested in that order.
				PlacementRequest.placeFeature("cultist_fountain_01").atLocation(7, 8, true)
						.applyTo(map.tileReservation, room);
			}
		}
		{
			boolean placeGardenPlots = Utils.roll(0.20);
			if (placeGardenPlots) {
				PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern()).atLocation(6, 8, true)
						.applyTo(map.tileReservation, room);
			}
		}

	}

	private void bedRoom3(MapGenContext map, MapRoom room) {
		// place furniture
		map.addDoor(new MapPosition(room.position.x + 11, room.position.y + 12));
		// Beds are tried only when this check on the chamber at (3, 15) passes. The slots and
		// shelves below are tried either way.
		boolean isContained = MapUtil.isSubChamberContained(map, room, 3, 15, 100);
		if (isContained) {
			// Half the time no fixed beds are tried. Otherwise one of two layouts is chosen, and
			// each bed keeps its own 0.9 chance, so a layout can end with zero, one or two beds.
			if (Utils.roll(0.5)) {
				int bedSituation = Utils.randInt(1, 2);
				// Layout 1 puts two north-facing beds side by side at (3, 15) and (5, 15). Layout
				// 2 stacks two west-facing beds at (3, 14) and (3, 16).
				if (bedSituation == 1) {
					PlacementRequest.placeFeature("bed_1_north").withChanceToPlace(0.9).atLocation(3, 15, true)
							.applyTo(map.tileReservation, room);
					PlacementRequest.placeFeature("bed_1_north").withChanceToPlace(0.9).atLocation(5, 15, true)
							.applyTo(map.tileReservation, room);
				} else if (bedSituation == 2) {
					PlacementRequest.placeFeature("bed_1_west").withChanceToPlace(0.9).atLocation(3, 14, true)
							.applyTo(map.tileReservation, room);
					PlacementRequest.placeFeature("bed_1_west").withChanceToPlace(0.9).atLocation(3, 16, true)
							.applyTo(map.tileReservation, room);
				}
			}
		}
		// The seven candidate slots sit along this chamber's walls. tryPlaceAmount is handed the
		// list and the count picked below.
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 5, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 1, 11);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 2, 14);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 2, 16);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 7, 14);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 7, 16);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 4, 17);

		// The listed chances sum to 0.55 + 0.25 + 0.10 + 0.02 = 0.92, and or(0) supplies the count
		// when none of them is picked. The cast is needed because the picker's result is not typed
		// as Integer.
		Integer amount = (Integer) ChancePicker.begin().chance(0.55, 1).chance(0.25, 2).chance(0.10, 3).chance(0.02, 4).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);

		// Each of the three shelves has its own 0.15 chance.
		PlacementRequest.placePattern(new RandomizedCultistShelfWide_FeaturePattern()).withChanceToPlace(0.15)
				.atLocation(9, 0, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new RandomizedCultistShelfNarrow_FeaturePattern()).withChanceToPlace(0.15)
				.atLocation(4, 12, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new RandomizedCultistShelfWide_FeaturePattern()).withChanceToPlace(0.15)
				.atLocation(5, 13, true).applyTo(map.tileReservation, room);
	}

	private void bedRoom2(MapGenContext map, MapRoom room) {
		// Offset (10, 6) falls between wall tiles (9, 6) and (11, 6) of the wall table.
		map.addDoor(new MapPosition(room.position.x + 10, room.position.y + 6));
		boolean isContained = MapUtil.isSubChamberContained(map, room, 9, 2, 100);
		if (isContained) {
			// The bed area is tried only when the chamber at (9, 2) passes the containment check,
			// and then with a 0.9 chance. Unlike the other chambers, this call passes no third
			// argument to atLocation.
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern()).withChanceToPlace(0.9)
					.atLocation(9, 2).applyTo(map.tileReservation, room);
		}
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 9, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 11, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 11, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 8, 1);
		// The chances sum to 0.90, so no slot is tried in the remaining share of runs.
		Integer amount = (Integer) ChancePicker.begin().chance(0.70, 1).chance(0.20, 2).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
		PlacementRequest.placePattern(new RandomizedCultistShelfWide_FeaturePattern()).withChanceToPlace(0.15)
				.atLocation(9, 0, true).applyTo(map.tileReservation, room);
	}

	private void bedRoom1(MapGenContext map, MapRoom room) {
		// Offset (1, 6) falls between wall tiles (0, 6) and (2, 6) of the wall table.
		map.addDoor(new MapPosition(room.position.x + 1, room.position.y + 6));
		boolean isContained = MapUtil.isSubChamberContained(map, room, 2, 2, 100);
		if (isContained) {
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern()).withChanceToPlace(0.9)
					.atLocation(2, 2,true).applyTo(map.tileReservation, room);
		}
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 1, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 3, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 3);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 5, 1);
		// The chances sum to 0.65 + 0.25 + 0.05 = 0.95, so this chamber can ask for up to three of
		// its five slots.
		Integer amount = (Integer) ChancePicker.begin().chance(0.65, 1).chance(0.25, 2).chance(0.05, 3).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);

		// These shelves add againstWallOnly to the request, on top of their 0.15 chance.
		PlacementRequest.placePattern(new RandomizedCultistShelfWide_FeaturePattern()).withChanceToPlace(0.15)
				.atLocation(2, 0, true).againstWallOnly().applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new RandomizedCultistShelfNarrow_FeaturePattern()).withChanceToPlace(0.15)
				.atLocation(6, 4, true).againstWallOnly().applyTo(map.tileReservation, room);
	}

	private void bedRoom4(MapGenContext map, MapRoom room) {
		// Offset (3, 10) falls between wall tiles (2, 10) and (4, 10) of the wall table.
		map.addDoor(new MapPosition(room.position.x + 3, room.position.y + 10));
		boolean isContained = MapUtil.isSubChamberContained(map, room, 11, 15, 100);
		if (isContained) {
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern()).withChanceToPlace(0.9)
			.atLocation(11, Utils.randInt(15, 16)).applyTo(map.tileReservation, room);
		}
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 13, 14);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 13, 16);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 10, 14);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 10, 16);
		// The chances are the same as in bedRoom2: one slot at 0.70, two at 0.20, otherwise none.
		Integer amount = (Integer) ChancePicker.begin().chance(0.70, 1).chance(0.20, 2).or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);

		// Both shelves are against-wall requests with a 0.15 chance each, tried at (13, 12) and
		// (12, 13).
		PlacementRequest.placePattern(new RandomizedCultistShelfNarrow_FeaturePattern()).withChanceToPlace(0.15)
				.againstWallOnly().atLocation(13, 12, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new RandomizedCultistShelfNarrow_FeaturePattern()).withChanceToPlace(0.15)
				.againstWallOnly().atLocation(12, 13, true).applyTo(map.tileReservation, room);
	}

	private void addWalls(MapGenContext map, MapRoom room) {
		// Each entry holds an x and y offset within the room, followed by a third value that is 15
		// in every row. Columns -1, 14 and 15 and rows -1, 18 and 19 are walled end to end. The
		// rest forms the chamber partitions. Each door offset used above is a gap between two
		// listed wall tiles.
		int walls[][] = {

				/* walls */
				{ -1, -1, 15 },
				{ -1, 0, 15 },
				{ -1, 1, 15 },
				{ -1, 2, 15 },
				{ -1, 3, 15 },
				{ -1, 4, 15 },
				{ -1, 5, 15 },
				{ -1, 6, 15 },
				{ -1, 7, 15 },
				{ -1, 8, 15 },
				{ -1, 9, 15 },
				{ -1, 10, 15 },
				{ -1, 11, 15 },
				{ -1, 12, 15 },
				{ -1, 13, 15 },
				{ -1, 14, 15 },
				{ -1, 15, 15 },
				{ -1, 16, 15 },
				{ -1, 17, 15 },
				{ -1, 18, 15 },
				{ -1, 19, 15 },
				{ 0, -1, 15 },
				{ 0, 0, 15 },
				{ 0, 6, 15 },
				{ 0, 10, 15 },
				{ 0, 11, 15 },
				{ 0, 12, 15 },
				{ 0, 13, 15 },
				{ 0, 14, 15 },
				{ 0, 15, 15 },
				{ 0, 16, 15 },
				{ 0, 17, 15 },
				{ 0, 18, 15 },
				{ 0, 19, 15 },
				{ 1, -1, 15 },
				{ 1, 10, 15 },
				{ 1, 13, 15 },
				{ 1, 14, 15 },
				{ 1, 15, 15 },
				{ 1, 16, 15 },
				{ 1, 17, 15 },
				{ 1, 18, 15 },
				{ 1, 19, 15 },
				{ 2, -1, 15 },
				{ 2, 6, 15 },
				{ 2, 10, 15 },
				{ 2, 18, 15 },
				{ 2, 19, 15 },
				{ 3, -1, 15 },
				{ 3, 5, 15 },
				{ 3, 6, 15 },
				{ 3, 10, 15 },
				{ 3, 18, 15 },
				{ 3, 19, 15 },
				{ 4, -1, 15 },
				{ 4, 4, 15 },
				{ 4, 5, 15 },
				{ 4, 10, 15 },
				{ 4, 11, 15 },
				{ 4, 18, 15 },
				{ 4, 19, 15 },
				{ 5, -1, 15 },
				{ 5, 0, 15 },
				{ 5, 3, 15 },
				{ 5, 4, 15 },
				{ 5, 11, 15 },
				{ 5, 12, 15 },
				{ 5, 18, 15 },
				{ 5, 19, 15 },
				{ 6, -1, 15 },
				{ 6, 0, 15 },
				{ 6, 1, 15 },
				{ 6, 2, 15 },
				{ 6, 3, 15 },
				{ 6, 12, 15 },
				{ 6, 18, 15 },
				{ 6, 19, 15 },
				{ 7, -1, 15 },
				{ 7, 0, 15 },
				{ 7, 1, 15 },
				{ 7, 2, 15 },
				{ 7, 3, 15 },
				{ 7, 4, 15 },
				{ 7, 12, 15 },
				{ 7, 13, 15 },
				{ 7, 18, 15 },
				{ 7, 19, 15 },
				{ 8, -1, 15 },
				{ 8, 0, 15 },
				{ 8, 4, 15 },
				{ 8, 5, 15 },
				{ 8, 12, 15 },
				{ 8, 13, 15 },
				{ 8, 14, 15 },
				{ 8, 15, 15 },
				{ 8, 16, 15 },
				{ 8, 17, 15 },
				{ 8, 18, 15 },
				{ 8, 19, 15 },
				{ 9, -1, 15 },
				{ 9, 5, 15 },
				{ 9, 6, 15 },
				{ 9, 12, 15 },
				{ 9, 13, 15 },
				{ 9, 14, 15 },
				{ 9, 15, 15 },
				{ 9, 16, 15 },
				{ 9, 17, 15 },
				{ 9, 18, 15 },
				{ 9, 19, 15 },
				{ 10, -1, 15 },
				{ 10, 12, 15 },
				{ 10, 13, 15 },
				{ 10, 18, 15 },
				{ 10, 19, 15 },
				{ 11, -1, 15 },
				{ 11, 0, 15 },
				{ 11, 6, 15 },
				{ 11, 18, 15 },
				{ 11, 19, 15 },
				{ 12, -1, 15 },
				{ 12, 0, 15 },
				{ 12, 1, 15 },
				{ 12, 2, 15 },
				{ 12, 3, 15 },
				{ 12, 4, 15 },
				{ 12, 5, 15 },
				{ 12, 6, 15 },
				{ 12, 11, 15 },
				{ 12, 12, 15 },
				{ 12, 18, 15 },
				{ 12, 19, 15 },
				{ 13, -1, 15 },
				{ 13, 0, 15 },
				{ 13, 1, 15 },
				{ 13, 2, 15 },
				{ 13, 3, 15 },
				{ 13, 4, 15 },
				{ 13, 5, 15 },
				{ 13, 6, 15 },
				{ 13, 7, 15 },
				{ 13, 10, 15 },
				{ 13, 11, 15 },
				{ 13, 18, 15 },
				{ 13, 19, 15 },
				{ 14, -1, 15 },
				{ 14, 0, 15 },
				{ 14, 1, 15 },
				{ 14, 2, 15 },
				{ 14, 3, 15 },
				{ 14, 4, 15 },
				{ 14, 5, 15 },
				{ 14, 6, 15 },
				{ 14, 7, 15 },
				{ 14, 8, 15 },
				{ 14, 9, 15 },
				{ 14, 10, 15 },
				{ 14, 11, 15 },
				{ 14, 12, 15 },
				{ 14, 13, 15 },
				{ 14, 14, 15 },
				{ 14, 15, 15 },
				{ 14, 16, 15 },
				{ 14, 17, 15 },
				{ 14, 18, 15 },
				{ 14, 19, 15 },
				{ 15, -1, 15 },
				{ 15, 0, 15 },
				{ 15, 1, 15 },
				{ 15, 2, 15 },
				{ 15, 3, 15 },
				{ 15, 4, 15 },
				{ 15, 5, 15 },
				{ 15, 6, 15 },
				{ 15, 7, 15 },
				{ 15, 8, 15 },
				{ 15, 9, 15 },
				{ 15, 10, 15 },
				{ 15, 11, 15 },
				{ 15, 12, 15 },
				{ 15, 13, 15 },
				{ 15, 14, 15 },
				{ 15, 15, 15 },
				{ 15, 16, 15 },
				{ 15, 17, 15 },
				{ 15, 18, 15 },
				{ 15, 19, 15 },
		};
		// Every table entry is handed over in one call, together with room.
		map.addRoomWallsSafe(room, walls);
	}

}
