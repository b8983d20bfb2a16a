/*
 * Lays out an 18 by 26 barracks room from a fixed plan and furnishes it. `_apply` first finds and
 * reserves the room's critical entry tiles, then stamps a hard-coded wall grid and drills only
 * those entries back open. It then furnishes six bedroom sub-chambers and finally the shared
 * hallway. Every position is an offset from the room origin, and every placement goes through
 * `PlacementRequest` into the shared `map.tileReservation`, so the call order in `_apply` decides
 * which pieces are placed first. Each bedroom follows the same steps: register a door offset,
 * place beds only if `MapUtil.isSubChamberContained` agrees, then draw a random number of
 * decorations from fixed wall slots.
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
import java.util.Arrays;

/**
 * Room decorator keyed "sanctum_barracks_3", whose door offsets, bed spots and wall grid are all
 * tied to one fixed floor plan.
 */
public class SanctumBarracks3 extends RoomDecorator {

	private static final long serialVersionUID = -7752439260658314357L;

	public SanctumBarracks3() {
		super("sanctum_barracks_3");
		// This flag is a field inherited from `RoomDecorator` and is set once here, in the
		// constructor, before any `_apply` call.
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// The hard-coded offsets below assume this size: interior x runs 0 to 17 and y runs 0 to
		// 25, and `addWalls` puts its outer ring at x = -1, 18 and 19 and at y = -1, 26 and 27.
		return new MapSize(18, 26);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		//doorways
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		// Entry tiles are computed from the room area before any wall exists, so they reflect how
		// the room connects to its surroundings rather than the internal layout.
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		// The entries are reserved before `addWalls` runs, and are drilled open again only after
		// the walls are stamped; reversing that order would leave the wall grid covering the
		// entrances.
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);

		//addWalls
		addWalls(map, room);

		//dig out entrances only
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());

		//bedroom 1
		bedRoom1(map, room);

		//bedroom 2
		bedRoom2(map, room);

		//bedroom 3
		bedRoom3(map, room);

		//bedroom 4
		bedRoom4(map, room);

		//bedroom 5
		bedRoom5(map, room);

		//bedroom 6
		bedRoom6(map, room);

		//Hallway
		hallway(map, room);

	}

	/**
	 * Decorates the open area left between the bedrooms; it runs last, after every bedroom has
	 * placed its beds and decorations.
	 */
	private void hallway(MapGenContext map, MapRoom room) {

		//garden plots
		boolean placeGardenPlots = Utils.roll(0.35);
		// Garden plots are an all-or-nothing group gated by a 35% roll; inside the group, each of
		// the four plots then rolls its own 60% chance, so anywhere from zero to four may appear.
		if(placeGardenPlots){
			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
					.withChanceToPlace(0.6)
					.atLocation(7, 13, true)
					.applyTo(map.tileReservation, room);

			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
					.withChanceToPlace(0.6)
					.atLocation(3, 20, true)
					.applyTo(map.tileReservation, room);

			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
					.withChanceToPlace(0.6)
					.atLocation(7, 20, true)
					.applyTo(map.tileReservation, room);

			PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
					.withChanceToPlace(0.6)
					.atLocation(8, 16, true)
					.applyTo(map.tileReservation, room);
		}

		//fountains
		boolean placeFountain = Utils.roll(0.45);
		if(placeFountain){
			// Picks which fountains to place: 1 means only the one at (7,15), 2 means only the one
			// at (2,20), and 3 places both. The listed chances total 1.0, and `or(1)` supplies the
			// value when none is picked.
			Integer type = (Integer) ChancePicker
					.begin()
					.chance(0.30, 1)
					.chance(0.30, 2)
					.chance(0.40, 3) //both
					.or(1);

			// `type` is an `Integer`, but comparing it with an int literal unboxes it, so `==`
			// compares values here, not references.
			PlacementRequest.placeFeature("cultist_fountain_01")
					.placeIf(type == 1 || type == 3)
					.atLocation(7, 15, true)
					.applyTo(map.tileReservation, room);

			PlacementRequest.placeFeature("cultist_fountain_01")
					.placeIf(type == 2 || type == 3)
					.atLocation(2, 20, true)
					.applyTo(map.tileReservation, room);
		}

		//big carpet
		if(!placeGardenPlots){
			// The large carpet is only considered when the garden-plot roll failed. It then has an
			// 80% chance and sits at x 7 with y drawn from 17 or 14.
			PlacementRequest.placeFeature("desertcrypt_bigcarpet")
					.withChanceToPlace(0.8)
					.atLocation(7, Utils.randomItem(17, 14), true)
					.applyTo(map.tileReservation, room);
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		// Six hallway slots, each given as a facing direction plus an (x, y) offset, are collected
		// into a candidate list for `tryPlaceAmount`.
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.North, 6, 0);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.North, 14, 17);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.North, 2, 19);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.West, 5, 4);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.West, 6, 11);
		SanctumMapUtil.addHallwaySlot(possiblePlacements, Direction.East, 17, 18);
		// Chooses how many decorations to ask for: 1 at 0.65, 2 at 0.25 and 3 at 0.05. Those
		// chances total 0.95, and `or(0)` gives the value when none is picked, so the request
		// never exceeds 3 of the 6 slots.
		Integer amount = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount);
	}

	/**
	 * The south-east bedroom, whose door is at offset (14,21).
	 */
	private void bedRoom6(MapGenContext map, MapRoom room) {
		// `room.position` is offset with double literals to turn the room-relative door tile into
		// a map position; (14,21) is one of the gaps `addWalls` leaves in its y = 21 wall row.
		map.addDoor(new MapPosition(room.position.x + 14.0, room.position.y + 21.0));

		//bed
		ArrayList<MapPosition> bedSpots = new ArrayList<>(Arrays.asList(
				new MapPosition(14, 23)
		));
		// The list has a single entry, so `randomItem` always yields (14,23); the list form
		// matches the other bedrooms.
		MapPosition bedSpot = Utils.randomItem(bedSpots);
		// Beds are placed only when the sub-chamber around the chosen spot passes this check;
		// decorations below are attempted either way.
		boolean isContained = MapUtil.isSubChamberContained(map, room, bedSpot.x, bedSpot.y, 100);
		if(isContained){
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
					.withChanceToPlace(0.9)
					.atLocation(bedSpot.x, bedSpot.y)
					.applyTo(map.tileReservation, room);
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 16, 22);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 12, 23);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 17, 23);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 16, 25);
		Integer amount2 = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount2);
	}

	/**
	 * The east-side bedroom, which adds no door of its own and holds a fixed row of five single
	 * beds instead of a bed-area pattern.
	 */
	private void bedRoom5(MapGenContext map, MapRoom room) {

		//beds
		boolean isContained = MapUtil.isSubChamberContained(map, room, 14, 10, 100);
		// Containment is checked once at (14,10); if the check fails, none of the five beds are
		// tried.
		if(isContained){
			// The three north-facing beds sit two tiles apart along y = 7, and the two west-facing
			// beds stack at y = 12 and 14 on x = 15.
			ArrayList<PlacementRequest> beds = new ArrayList<>(Arrays.asList(
					PlacementRequest.placeFeature("bed_1_north").atLocation(16, 7, true),
					PlacementRequest.placeFeature("bed_1_north").atLocation(14, 7, true),
					PlacementRequest.placeFeature("bed_1_north").atLocation(12, 7, true),
					PlacementRequest.placeFeature("bed_1_west").atLocation(15, 12, true),
					PlacementRequest.placeFeature("bed_1_west").atLocation(15, 14, true)
			));
			// Each bed rolls its 95% chance on its own, so a partial set of beds is possible.
			for(PlacementRequest bed : beds)
				bed.withChanceToPlace(0.95).applyTo(map.tileReservation, room);
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 10, 5);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 16, 10);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 9, 6);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 13, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 13, 11);
		Integer amount2 = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount2);
	}

	/**
	 * The north-east bedroom, whose door is at offset (10,2).
	 */
	private void bedRoom4(MapGenContext map, MapRoom room) {
		// (10,2) is the gap between the x = 10 wall tiles at y = 1 and y = 3 that `addWalls`
		// stamps.
		map.addDoor(new MapPosition(room.position.x + 10.0, room.position.y + 2.0));

		//bed
		ArrayList<MapPosition> bedSpots = new ArrayList<>(Arrays.asList(
				new MapPosition(13, 2),
				new MapPosition(15, 2)
		));
		// The check uses (14,2), the tile between the two bed spots, rather than the spot that
		// ends up used.
		boolean isContained = MapUtil.isSubChamberContained(map, room, 14, 2, 100);
		if(isContained){
			// With a 75% chance both spots (13,2) and (15,2) get a bed area, each still at 90%;
			// otherwise one spot is picked at random.
			if(Utils.roll(0.75)){
				for(MapPosition spot : bedSpots){
					PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
							.withChanceToPlace(0.9)
							.atLocation(spot.x, spot.y, true)
							.applyTo(map.tileReservation, room);
				}
			}else{
				MapPosition bedSpot = Utils.randomItem(bedSpots);
				PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
						.withChanceToPlace(0.9)
						.atLocation(bedSpot.x, bedSpot.y, true)
						.applyTo(map.tileReservation, room);
			}
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 16, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 13, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 12, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 17, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 17, 3);
		Integer amount2 = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount2);
	}

	/**
	 * The west-middle bedroom, whose door is at offset (5,14).
	 */
	private void bedRoom3(MapGenContext map, MapRoom room) {
		// (5,14) falls between the x = 5 wall runs at y 11 to 13 and y 15 to 17, leaving a
		// one-tile opening.
		map.addDoor(new MapPosition(room.position.x + 5.0, room.position.y + 14.0));

		//bed
		ArrayList<MapPosition> bedSpots = new ArrayList<>(Arrays.asList(
				new MapPosition(1, 13),
				new MapPosition(1, 15),
				new MapPosition(1, 14)
		));
		MapPosition bedSpot = Utils.randomItem(bedSpots);
		boolean isContained = MapUtil.isSubChamberContained(map, room, bedSpot.x, bedSpot.y, 100);
		if(isContained){
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
					.withChanceToPlace(0.9)
					.atLocation(bedSpot.x, bedSpot.y, true)
					.applyTo(map.tileReservation, room);
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 0, 12);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 2, 12);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 1, 17);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 13);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 15);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 16);
		Integer amount2 = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount2);
	}

	/**
	 * The west-upper-middle bedroom, whose door is at offset (4,8).
	 */
	private void bedRoom2(MapGenContext map, MapRoom room) {
		// (4,8) is missing from the x = 4 wall column, which jumps from y = 7 to y = 10.
		map.addDoor(new MapPosition(room.position.x + 4.0, room.position.y + 8.0));

		//bed
		ArrayList<MapPosition> bedSpots = new ArrayList<>(Arrays.asList(
				new MapPosition(0, 7),
				new MapPosition(0, 9),
				new MapPosition(1, 8),
				new MapPosition(1, 6)
		));
		// One of four spots is chosen first, and containment is then tested at that chosen spot,
		// so the check result can change with the pick.
		MapPosition bedSpot = Utils.randomItem(bedSpots);
		boolean isContained = MapUtil.isSubChamberContained(map, room, bedSpot.x, bedSpot.y, 100);
		if(isContained){
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
					.withChanceToPlace(0.9)
					.atLocation(bedSpot.x, bedSpot.y, true)
					.applyTo(map.tileReservation, room);
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 1, 6);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 7);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 9);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 6);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 9);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 1, 10);
		Integer amount2 = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount2);
	}

	/**
	 * The north-west corner bedroom, whose door is at offset (4,3).
	 */
	private void bedRoom1(MapGenContext map, MapRoom room) {
		// (4,3) is the gap in the x = 4 wall column between its tiles at y = 2 and y = 4.
		map.addDoor(new MapPosition(room.position.x + 4.0, room.position.y + 3.0));

		//bed
		ArrayList<MapPosition> bedSpots = new ArrayList<>(Arrays.asList(
				new MapPosition(0, 0),
				new MapPosition(2, 0),
				new MapPosition(1, 2)
		));
		MapPosition bedSpot = Utils.randomItem(bedSpots);
		boolean isContained = MapUtil.isSubChamberContained(map, room, bedSpot.x, bedSpot.y, 100);
		if(isContained){
			PlacementRequest.placePattern(new RandomizedBedArea_FeaturePattern())
					.withChanceToPlace(0.9)
					.atLocation(bedSpot.x, bedSpot.y, true)
					.applyTo(map.tileReservation, room);
		}

		//decoration
		ArrayList<PlacementRequest> possiblePlacements = new ArrayList<>();
		// Two of these slots, (0,0) and (2,0), share tiles with the bed candidates, so a slot can
		// coincide with a tile the bed area may take.
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 0, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.North, 2, 0);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.West, 0, 2);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.East, 3, 1);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 0, 4);
		SanctumMapUtil.addBedroomSlot(possiblePlacements, Direction.South, 2, 4);
		Integer amount2 = (Integer) ChancePicker
				.begin()
				.chance(0.65, 1)
				.chance(0.25, 2)
				.chance(0.05, 3)
				.or(0);
		tryPlaceAmount(map, room, possiblePlacements, amount2);
	}

	/**
	 * Builds the full wall layout, the outer ring plus the internal partitions that split the room
	 * into six bedrooms and a hallway, as one batch.
	 */
	private void addWalls(MapGenContext map, MapRoom room) {
		// Each row is {x, y, 15} in room-relative tiles, with the same third value in every row.
		// Rows are grouped by x, except the leading (4,6), which belongs to the x = 4 column. Door
		// tiles are left out on purpose: for example, the x = 4 column skips y = 3 and y = 8,
		// which are exactly the doors of `bedRoom1` and `bedRoom2`.
		int[][] walls = new int[][] {
				{ 4, 6, 15 },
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
				{ -1, 20, 15 },
				{ -1, 21, 15 },
				{ -1, 22, 15 },
				{ -1, 23, 15 },
				{ -1, 24, 15 },
				{ -1, 25, 15 },
				{ -1, 26, 15 },
				{ -1, 27, 15 },
				{ 0, -1, 15 },
				{ 0, 5, 15 },
				{ 0, 6, 15 },
				{ 0, 11, 15 },
				{ 0, 18, 15 },
				{ 0, 19, 15 },
				{ 0, 20, 15 },
				{ 0, 21, 15 },
				{ 0, 22, 15 },
				{ 0, 23, 15 },
				{ 0, 24, 15 },
				{ 0, 25, 15 },
				{ 0, 26, 15 },
				{ 0, 27, 15 },
				{ 1, -1, 15 },
				{ 1, 5, 15 },
				{ 1, 11, 15 },
				{ 1, 18, 15 },
				{ 1, 24, 15 },
				{ 1, 25, 15 },
				{ 1, 26, 15 },
				{ 1, 27, 15 },
				{ 2, -1, 15 },
				{ 2, 5, 15 },
				{ 2, 11, 15 },
				{ 2, 18, 15 },
				{ 2, 26, 15 },
				{ 2, 27, 15 },
				{ 3, -1, 15 },
				{ 3, 4, 15 },
				{ 3, 5, 15 },
				{ 3, 11, 15 },
				{ 3, 18, 15 },
				{ 3, 26, 15 },
				{ 3, 27, 15 },
				{ 4, -1, 15 },
				{ 4, 0, 15 },
				{ 4, 1, 15 },
				{ 4, 2, 15 },
				{ 4, 4, 15 },
				{ 4, 5, 15 },
				{ 4, 7, 15 },
				{ 4, 10, 15 },
				{ 4, 11, 15 },
				{ 4, 12, 15 },
				{ 4, 13, 15 },
				{ 4, 17, 15 },
				{ 4, 18, 15 },
				{ 4, 26, 15 },
				{ 4, 27, 15 },
				{ 5, -1, 15 },
				{ 5, 11, 15 },
				{ 5, 12, 15 },
				{ 5, 13, 15 },
				{ 5, 15, 15 },
				{ 5, 16, 15 },
				{ 5, 17, 15 },
				{ 5, 26, 15 },
				{ 5, 27, 15 },
				{ 6, -1, 15 },
				{ 6, 26, 15 },
				{ 6, 27, 15 },
				{ 7, -1, 15 },
				{ 7, 26, 15 },
				{ 7, 27, 15 },
				{ 8, -1, 15 },
				{ 8, 4, 15 },
				{ 8, 5, 15 },
				{ 8, 6, 15 },
				{ 8, 7, 15 },
				{ 8, 8, 15 },
				{ 8, 9, 15 },
				{ 8, 26, 15 },
				{ 8, 27, 15 },
				{ 9, -1, 15 },
				{ 9, 3, 15 },
				{ 9, 4, 15 },
				{ 9, 5, 15 },
				{ 9, 9, 15 },
				{ 9, 26, 15 },
				{ 9, 27, 15 },
				{ 10, -1, 15 },
				{ 10, 0, 15 },
				{ 10, 1, 15 },
				{ 10, 3, 15 },
				{ 10, 4, 15 },
				{ 10, 24, 15 },
				{ 10, 25, 15 },
				{ 10, 26, 15 },
				{ 10, 27, 15 },
				{ 11, -1, 15 },
				{ 11, 0, 15 },
				{ 11, 1, 15 },
				{ 11, 4, 15 },
				{ 11, 12, 15 },
				{ 11, 22, 15 },
				{ 11, 23, 15 },
				{ 11, 24, 15 },
				{ 11, 25, 15 },
				{ 11, 26, 15 },
				{ 11, 27, 15 },
				{ 12, -1, 15 },
				{ 12, 4, 15 },
				{ 12, 5, 15 },
				{ 12, 12, 15 },
				{ 12, 13, 15 },
				{ 12, 14, 15 },
				{ 12, 15, 15 },
				{ 12, 21, 15 },
				{ 12, 22, 15 },
				{ 12, 26, 15 },
				{ 12, 27, 15 },
				{ 13, -1, 15 },
				{ 13, 5, 15 },
				{ 13, 15, 15 },
				{ 13, 16, 15 },
				{ 13, 21, 15 },
				{ 13, 26, 15 },
				{ 13, 27, 15 },
				{ 14, -1, 15 },
				{ 14, 5, 15 },
				{ 14, 16, 15 },
				{ 14, 26, 15 },
				{ 14, 27, 15 },
				{ 15, -1, 15 },
				{ 15, 0, 15 },
				{ 15, 5, 15 },
				{ 15, 16, 15 },
				{ 15, 21, 15 },
				{ 15, 26, 15 },
				{ 15, 27, 15 },
				{ 16, -1, 15 },
				{ 16, 5, 15 },
				{ 16, 9, 15 },
				{ 16, 16, 15 },
				{ 16, 21, 15 },
				{ 16, 26, 15 },
				{ 16, 27, 15 },
				{ 17, -1, 15 },
				{ 17, 5, 15 },
				{ 17, 9, 15 },
				{ 17, 16, 15 },
				{ 17, 17, 15 },
				{ 17, 21, 15 },
				{ 17, 26, 15 },
				{ 17, 27, 15 },
				{ 18, -1, 15 },
				{ 18, 0, 15 },
				{ 18, 1, 15 },
				{ 18, 2, 15 },
				{ 18, 3, 15 },
				{ 18, 4, 15 },
				{ 18, 5, 15 },
				{ 18, 6, 15 },
				{ 18, 7, 15 },
				{ 18, 8, 15 },
				{ 18, 9, 15 },
				{ 18, 10, 15 },
				{ 18, 11, 15 },
				{ 18, 12, 15 },
				{ 18, 13, 15 },
				{ 18, 14, 15 },
				{ 18, 15, 15 },
				{ 18, 16, 15 },
				{ 18, 17, 15 },
				{ 18, 18, 15 },
				{ 18, 19, 15 },
				{ 18, 20, 15 },
				{ 18, 21, 15 },
				{ 18, 22, 15 },
				{ 18, 23, 15 },
				{ 18, 24, 15 },
				{ 18, 25, 15 },
				{ 18, 26, 15 },
				{ 18, 27, 15 },
				{ 19, -1, 15 },
				{ 19, 0, 15 },
				{ 19, 1, 15 },
				{ 19, 2, 15 },
				{ 19, 3, 15 },
				{ 19, 4, 15 },
				{ 19, 5, 15 },
				{ 19, 6, 15 },
				{ 19, 7, 15 },
				{ 19, 8, 15 },
				{ 19, 9, 15 },
				{ 19, 10, 15 },
				{ 19, 11, 15 },
				{ 19, 12, 15 },
				{ 19, 13, 15 },
				{ 19, 14, 15 },
				{ 19, 15, 15 },
				{ 19, 16, 15 },
				{ 19, 17, 15 },
				{ 19, 18, 15 },
				{ 19, 19, 15 },
				{ 19, 20, 15 },
				{ 19, 21, 15 },
				{ 19, 22, 15 },
				{ 19, 23, 15 },
				{ 19, 24, 15 },
				{ 19, 25, 15 },
				{ 19, 26, 15 },
				{ 19, 27, 15 }
		};

		// The whole array goes through one `addRoomWallsSafe` call. Adding or removing a row
		// changes where partitions and door gaps fall, so the offsets in the bedroom methods must
		// be kept consistent with it.
		map.addRoomWallsSafe(room, walls);
	}
}
