/*
 * Decorates a dungeon room with a fixed layout: one themed wall table, a void eye at one of
 * several candidate spots, and chance-based doors, hallway patterns, common feature patterns and a
 * fountain. _apply runs the steps in a set order. It finds and reserves the critical entry tiles
 * of the room area, lays the walls, drills the entries, then adds features. Door positions are
 * absolute map positions built from room.position, while patterns and features take offsets plus
 * the room and all go through the shared map.tileReservation. Most placements roll independently,
 * so two runs of the same room can differ.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.SanctumCommonFeatures_FeaturePattern;
import dot.mapgen3.patterns.SanctumHallwayFeatures_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumVoidEye2 extends RoomDecorator {
	private static final long serialVersionUID = 635724109410709909L;

	public SanctumVoidEye2() {
		// Passes this decorator's identifier string up to RoomDecorator.
		super("sanctum_void_eye2");
	}

	@Override
	public MapSize getPreferredSize() {
		// The wall table in addWalls reaches past this 28 by 16 size: its offsets go up to 29 on
		// the first axis and 17 on the second, and down to -1 on both low sides.
		return new MapSize(28, 16);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// A fresh borer is made per call, and the single entryTiles list below is what ties its
		// three calls together.
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		// Entry tiles are worked out from the room area and reserved before addWalls runs.
		// drillEntry is called only afterwards with the same list, so it acts on the finished wall
		// layout.
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);

		addWalls(map, room);

		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());

		// Features are added only after the entries are drilled, so every placement below sees the
		// layout with its entries already handled.
		addFeatures(map, room);
		addFloors(map, room);
	}

	private void addFloors(MapGenContext map, MapRoom room) {
	}

	private void addWalls(MapGenContext map, MapRoom room) {
		// Every row in the table carries this one value, so changing it changes the theme of every
		// wall this method lays.
		int wallTheme = 15;

		// Each row holds two offsets and the theme, grouped by the first offset in ascending
		// order. The groups at -1, 28 and 29 run the full second range from -1 to 17, and every
		// group in between starts at -1 and ends at 17. Together these form a closed outer frame.
		// The entries between those ends are the interior walls, for example the run {5,0} to
		// {5,4} and the block from {24,10} to {27,17}.
		int[][] walls = {
			{-1,-1,wallTheme},
			{-1,0,wallTheme},
			{-1,1,wallTheme},
			{-1,2,wallTheme},
			{-1,3,wallTheme},
			{-1,4,wallTheme},
			{-1,5,wallTheme},
			{-1,6,wallTheme},
			{-1,7,wallTheme},
			{-1,8,wallTheme},
			{-1,9,wallTheme},
			{-1,10,wallTheme},
			{-1,11,wallTheme},
			{-1,12,wallTheme},
			{-1,13,wallTheme},
			{-1,14,wallTheme},
			{-1,15,wallTheme},
			{-1,16,wallTheme},
			{-1,17,wallTheme},

			{0,-1,wallTheme},

			{0,4,wallTheme},

			{0,16,wallTheme},
			{0,17,wallTheme},
			{1,-1,wallTheme},

			{1,4,wallTheme},

			{1,16,wallTheme},
			{1,17,wallTheme},
			{2,-1,wallTheme},

			{2,8,wallTheme},
			{2,9,wallTheme},
			{2,10,wallTheme},
			{2,11,wallTheme},
			{2,12,wallTheme},

			{2,16,wallTheme},
			{2,17,wallTheme},
			{3,-1,wallTheme},

			{3,4,wallTheme},
			{3,8,wallTheme},
			{3,12,wallTheme},

			{3,16,wallTheme},
			{3,17,wallTheme},
			{4,-1,wallTheme},

			{4,4,wallTheme},
			{4,8,wallTheme},
			{4,12,wallTheme},

			{4,16,wallTheme},
			{4,17,wallTheme},
			{5,-1,wallTheme},

			{5,0,wallTheme},
			{5,1,wallTheme},
			{5,2,wallTheme},
			{5,3,wallTheme},
			{5,4,wallTheme},

			{5,12,wallTheme},

			{5,16,wallTheme},
			{5,17,wallTheme},
			{6,-1,wallTheme},

			{6,4,wallTheme},
			{6,8,wallTheme},
			{6,12,wallTheme},

			{6,16,wallTheme},
			{6,17,wallTheme},
			{7,-1,wallTheme},

			{7,4,wallTheme},
			{7,8,wallTheme},
			{7,9,wallTheme},
			{7,10,wallTheme},
			{7,11,wallTheme},
			{7,12,wallTheme},
			{7,13,wallTheme},

			{7,16,wallTheme},
			{7,17,wallTheme},
			{8,-1,wallTheme},

			{8,9,wallTheme},
			{8,13,wallTheme},

			{8,16,wallTheme},
			{8,17,wallTheme},
			{9,-1,wallTheme},

			{9,3,wallTheme},
			{9,4,wallTheme},

			{9,9,wallTheme},
			{9,13,wallTheme},

			{9,16,wallTheme},
			{9,17,wallTheme},
			{10,-1,wallTheme},

			{10,0,wallTheme},
			{10,1,wallTheme},
			{10,2,wallTheme},
			{10,3,wallTheme},

			{10,9,wallTheme},
			{10,13,wallTheme},

			{10,16,wallTheme},
			{10,17,wallTheme},
			{11,-1,wallTheme},

			{11,3,wallTheme},

			{11,9,wallTheme},
			{11,13,wallTheme},

			{11,16,wallTheme},
			{11,17,wallTheme},
			{12,-1,wallTheme},

			{12,9,wallTheme},
			{12,13,wallTheme},

			{12,16,wallTheme},
			{12,17,wallTheme},
			{13,-1,wallTheme},

			{13,3,wallTheme},
			{13,9,wallTheme},

			{13,11,wallTheme},
			{13,12,wallTheme},
			{13,13,wallTheme},

			{13,16,wallTheme},
			{13,17,wallTheme},
			{14,-1,wallTheme},

			{14,3,wallTheme},
			{14,4,wallTheme},

			{14,16,wallTheme},
			{14,17,wallTheme},
			{15,-1,wallTheme},

			{15,4,wallTheme},

			{15,16,wallTheme},
			{15,17,wallTheme},
			{16,-1,wallTheme},

			{16,4,wallTheme},
			{16,9,wallTheme},
			{16,11,wallTheme},

			{16,12,wallTheme},
			{16,13,wallTheme},
			{16,14,wallTheme},
			{16,15,wallTheme},
			{16,16,wallTheme},
			{16,17,wallTheme},
			{17,-1,wallTheme},

			{17,0,wallTheme},
			{17,1,wallTheme},
			{17,2,wallTheme},
			{17,3,wallTheme},
			{17,4,wallTheme},

			{17,9,wallTheme},

			{17,15,wallTheme},
			{17,16,wallTheme},
			{17,17,wallTheme},
			{18,-1,wallTheme},

			{18,0,wallTheme},
			{18,1,wallTheme},
			{18,2,wallTheme},

			{18,9,wallTheme},

			{18,15,wallTheme},
			{18,16,wallTheme},
			{18,17,wallTheme},
			{19,-1,wallTheme},

			{19,0,wallTheme},
			{19,1,wallTheme},

			{19,9,wallTheme},

			{19,15,wallTheme},
			{19,16,wallTheme},
			{19,17,wallTheme},
			{20,-1,wallTheme},

			{20,9,wallTheme},

			{20,15,wallTheme},
			{20,16,wallTheme},
			{20,17,wallTheme},
			{21,-1,wallTheme},
			{21,9,wallTheme},

			{21,15,wallTheme},
			{21,16,wallTheme},
			{21,17,wallTheme},
			{22,-1,wallTheme},
			{22,9,wallTheme},

			{22,15,wallTheme},
			{22,16,wallTheme},
			{22,17,wallTheme},
			{23,-1,wallTheme},

			{23,3,wallTheme},
			{23,4,wallTheme},
			{23,5,wallTheme},

			{23,7,wallTheme},
			{23,8,wallTheme},
			{23,9,wallTheme},
			{23,10,wallTheme},
			{23,11,wallTheme},
			{23,12,wallTheme},
			{23,13,wallTheme},
			{23,14,wallTheme},
			{23,15,wallTheme},
			{23,16,wallTheme},
			{23,17,wallTheme},
			{24,-1,wallTheme},

			{24,3,wallTheme},
			{24,4,wallTheme},

			{24,10,wallTheme},
			{24,11,wallTheme},
			{24,12,wallTheme},
			{24,13,wallTheme},
			{24,14,wallTheme},
			{24,15,wallTheme},
			{24,16,wallTheme},
			{24,17,wallTheme},
			{25,-1,wallTheme},

			{25,3,wallTheme},
			{25,4,wallTheme},

			{25,10,wallTheme},
			{25,11,wallTheme},
			{25,12,wallTheme},
			{25,13,wallTheme},
			{25,14,wallTheme},
			{25,15,wallTheme},
			{25,16,wallTheme},
			{25,17,wallTheme},
			{26,-1,wallTheme},

			{26,0,wallTheme},
			{26,1,wallTheme},
			{26,2,wallTheme},
			{26,3,wallTheme},

			{26,4,wallTheme},

			{26,10,wallTheme},
			{26,11,wallTheme},
			{26,12,wallTheme},
			{26,13,wallTheme},
			{26,14,wallTheme},
			{26,15,wallTheme},
			{26,16,wallTheme},
			{26,17,wallTheme},
			{27,-1,wallTheme},

			{27,0,wallTheme},
			{27,1,wallTheme},
			{27,2,wallTheme},
			{27,3,wallTheme},

			{27,4,wallTheme},

			{27,10,wallTheme},
			{27,11,wallTheme},
			{27,12,wallTheme},
			{27,13,wallTheme},
			{27,14,wallTheme},
			{27,15,wallTheme},
			{27,16,wallTheme},
			{27,17,wallTheme},
			{28,-1,wallTheme},

			{28,0,wallTheme},
			{28,1,wallTheme},
			{28,2,wallTheme},
			{28,3,wallTheme},
			{28,4,wallTheme},
			{28,5,wallTheme},
			{28,6,wallTheme},
			{28,7,wallTheme},
			{28,8,wallTheme},
			{28,9,wallTheme},
			{28,10,wallTheme},
			{28,11,wallTheme},
			{28,12,wallTheme},
			{28,13,wallTheme},
			{28,14,wallTheme},
			{28,15,wallTheme},
			{28,16,wallTheme},
			{28,17,wallTheme},
			{29,-1,wallTheme},

			{29,0,wallTheme},
			{29,1,wallTheme},
			{29,2,wallTheme},
			{29,3,wallTheme},
			{29,4,wallTheme},
			{29,5,wallTheme},
			{29,6,wallTheme},
			{29,7,wallTheme},
			{29,8,wallTheme},
			{29,9,wallTheme},
			{29,10,wallTheme},
			{29,11,wallTheme},
			{29,12,wallTheme},
			{29,13,wallTheme},
			{29,14,wallTheme},
			{29,15,wallTheme},
			{29,16,wallTheme},
			{29,17,wallTheme},
		};

		map.addRoomWallsSafe(room, walls);
	}

	private void addFeatures(MapGenContext map, MapRoom room) {
		// The void eye is placed before any pattern. Four of its candidate spots, (2,0), (7,0),
		// (10,10) and (25,5), are also locations used by later common feature requests, all going
		// through map.tileReservation.
		placeVoidEye(map, room);

		// Seven independent door rolls follow: the first at 0.7 and the other six at 0.75. That
		// gives on average 0.7 + 6 × 0.75 = 5.2 doors, and any count from none to all seven can
		// appear. These positions add room.position directly, unlike the offset-based requests
		// further down.
		if(Utils.roll(0.7))
			map.addDoor(new MapPosition(room.position.x + 2, room.position.y + 4));
		if(Utils.roll(0.75))
			map.addDoor(new MapPosition(room.position.x + 8, room.position.y + 4));
		if(Utils.roll(0.75))
			map.addDoor(new MapPosition(room.position.x + 12, room.position.y + 3));
		if(Utils.roll(0.75))
			map.addDoor(new MapPosition(room.position.x + 5, room.position.y + 8));
		if(Utils.roll(0.75))
			map.addDoor(new MapPosition(room.position.x + 13, room.position.y + 10));
		if(Utils.roll(0.75))
			map.addDoor(new MapPosition(room.position.x + 16, room.position.y + 10));
		if(Utils.roll(0.75))
			map.addDoor(new MapPosition(room.position.x + 23, room.position.y + 6));

		// Each of the seven hallway patterns rolls 0.3 on its own, about 2.1 placed on average.
		// The two facing South both sit at second offset 15, and the other five face North.
		double hallwayChance = 0.3;
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.South)).withChanceToPlace(hallwayChance).atLocation(4, 15).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.South)).withChanceToPlace(hallwayChance).atLocation(12, 15).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North)).withChanceToPlace(hallwayChance).atLocation(4, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North)).withChanceToPlace(hallwayChance).atLocation(15, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North)).withChanceToPlace(hallwayChance).atLocation(10, 4).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North)).withChanceToPlace(hallwayChance).atLocation(3, 13).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North)).withChanceToPlace(hallwayChance).atLocation(5, 13).applyTo(map.tileReservation, room);

		// Twenty-two common feature requests share this chance and each rolls on its own, so about
		// 22 × 0.45 = 9.9 are expected. Five face East, seven North, seven West and three South.
		double roomChance = 0.45;
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.East))
		.withChanceToPlace(roomChance).atLocation(9, 1, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.East))
		.withChanceToPlace(roomChance).atLocation(16, 1, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.East))
		.withChanceToPlace(roomChance).atLocation(27, 7, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.East))
		.withChanceToPlace(roomChance).atLocation(22, 12, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.East))
		.withChanceToPlace(roomChance).atLocation(6, 9, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(0, 0, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(2, 0, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(7, 0, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(25, 5, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(18, 10, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(20, 10, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.North))
		.withChanceToPlace(roomChance).atLocation(10, 10, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(0, 2, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(3, 9, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(11, 0, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(24, 7, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(17, 12, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(6, 2, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.West))
		.withChanceToPlace(roomChance).atLocation(8, 10, true).applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.South))
		.withChanceToPlace(roomChance).atLocation(11, 12, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.South))
		.withChanceToPlace(roomChance).atLocation(19, 14, true).applyTo(map.tileReservation, room);
		PlacementRequest.placePattern(new SanctumCommonFeatures_FeaturePattern(Direction.South))
		.withChanceToPlace(roomChance).atLocation(3, 3, true).applyTo(map.tileReservation, room);

		// At 0.9 the fountain has the highest chance of any roll in this method, placed at offset
		// (19,4).
		PlacementRequest.placeFeature("cultist_fountain_01").withChanceToPlace(0.9).atLocation(19, 4).applyTo(map.tileReservation, room);
	}

	private void placeVoidEye(MapGenContext map, MapRoom room) {
		// Eight candidate offsets. Exactly one is chosen per call, so each room gets one void eye
		// request and never more.
		int[][] possibleLocations = new int[][] {
			{2,0},
			{7,0},
			{14,0},
			{20,11},
			{10,10},
			{5,10},
			{25,5},
			{21,1},
		};
		// The chosen row is read as its first and second offset on the next line; every row here
		// has exactly two entries.
		int[] selected = Utils.randomItem(possibleLocations);

		int xCo = selected[0], yCo = selected[1];

		// The effect area is laid first at the chosen offset, before the eye and carpet features
		// that use the same coordinates.
		SanctumMapUtil.placeVoidEyeEffectArea(xCo, yCo, map, room);

		// Unlike the other requests in this class, the eye and carpet carry no withChanceToPlace,
		// so no chance is set on them.
		PlacementRequest.placeFeature("void_eye").atLocation(xCo, yCo).applyTo(map.tileReservation, room);
		// The carpet sits one step lower on the first offset. The smallest candidate first offset
		// is 2, so with (2,0) the carpet lands at (1,0) and never goes below 0.
		PlacementRequest.placeFeature("temple_carpet").atLocation(xCo - 1, yCo).applyTo(map.tileReservation, room);
	}

}
