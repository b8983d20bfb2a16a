/*
 * Decorates one dungeon room with a fixed layout. It bores the room's entryways, lays a
 * hand-listed wall grid, places furniture, loot containers, a locked door and stairs at set
 * room-relative spots, then fills a 10 by 12 zone with one of three creature groups chosen at
 * random. _apply is the only entry point and fixes the order of work: entry tiles are found and
 * reserved before the walls go down and drilled after them, then features are placed, then
 * creatures. Each spawn variant recomputes the same zone from the room position and uses it both
 * as the spawn restriction and as the wander area.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumAntechamber1 extends RoomDecorator {
	private static final long serialVersionUID = -1116015999900140456L;
	/**
	 * Keys picked with Utils.randomItem, one pick per placement, so a group that draws several
	 * disciples can repeat the same key.
	 */
	private static final String[] STORM_DISCIPLES = {
		"storm_disciple_blaster_fire",
		"storm_disciple_blaster_thunder",
		"storm_disciple_hunter"};
	/**
	 * Fanatic keys; each variant that spawns a fanatic draws exactly one of these.
	 */
	private static final String[] FANATICS = { "stormbringer_fanatic_fire", "stormbringer_fanatic_thunder" };

	public SanctumAntechamber1() {
		super("sanctum_antechamber1");
	}

	@Override
	public MapSize getPreferredSize() {
		// The wall table encloses exactly this footprint. Its outer ring sits at x -1, 44 and 45
		// and at y -1, 22 and 23, just outside the interior of 0..43 by 0..21.
		return new MapSize(44, 22);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		// Entry tiles are computed from the room's area before this decorator has placed any wall.
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		// The tiles are reserved before addWalls and drilled only after it, so drillEntry works on
		// the finished wall grid. If drillEntry ran first, walls listed later could cover the
		// bored entry.
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		addWalls(map, room);
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());
		// Features go in before creatures, so creature placement runs against a map that already
		// holds walls and furniture.
		addFeatures(map, room);
		spawnCreatures(map, room);
	}

	private void spawnCreatures(MapGenContext map, MapRoom room) {
		// A single roll picks the variant from fixed thresholds. Below 0.4 gives the assembly, 0.4
		// up to 0.7 gives the horde, and anything higher gives the elites; for example, a roll of
		// 0.55 spawns the horde.
		double roll = Utils.rand.nextDouble();
		if ( roll < 0.4 ) {
			spawnAssembly(map, room);
		} else if ( roll < 0.7 ) {
			spawnHorde(map, room);
		} else {
			spawnElites(map, room);
		}
	}

	/** 10x12 area starting at (14, 2) relative to the room. */
	private MapArea getSpawnArea(MapRoom room) {
		MapArea roomArea = room.mapArea();
		// The offset is added to the room's own position, so the zone moves with the room. For
		// example, a room at (100, 40) gives a zone whose origin is (114, 42).
		return new MapArea(roomArea.position.x + 14, roomArea.position.y + 2, 10, 12);
	}

	private void spawnAssembly(MapGenContext map, MapRoom room) {
		MapArea area = getSpawnArea(room);
		// The assembly is one fanatic, one disciple, one nullmancer and one husk, then a batch of
		// frail disciples, all in the same zone.
		PlacementRequest.placeCreature(Utils.randomItem(FANATICS)).withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		PlacementRequest.placeCreature(Utils.randomItem(STORM_DISCIPLES)).withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		PlacementRequest.placeCreature("nullmancer").withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		PlacementRequest.placeCreature("scoriated_husk").withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		// The count comes from Utils.randInt with bounds 6 and 8, so the assembly has four fixed
		// creatures plus that many frail ones.
		int frailCount = Utils.randInt(6, 8);
		for ( int i = 0; i < frailCount; i++ ) {
			// Each frail disciple gets its own coin flip between the plain and aggressive key, so
			// the mix differs from run to run.
			String key = Utils.randBoolean() ? "frail_storm_disciple" : "frail_storm_disciple_aggressive";
			PlacementRequest.placeCreature(key).withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		}
	}

	private void spawnHorde(MapGenContext map, MapRoom room) {
		MapArea area = getSpawnArea(room);
		// The horde is the largest group: frail disciples drawn with bounds 12 and 15, with no
		// fanatic, disciple or nullmancer.
		int frailCount = Utils.randInt(12, 15);
		for ( int i = 0; i < frailCount; i++ ) {
			String key = Utils.randBoolean() ? "frail_storm_disciple" : "frail_storm_disciple_aggressive";
			PlacementRequest.placeCreature(key).withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		}
		// After the frail batch come one or two husks, using the bounds 1 and 2.
		int huskCount = Utils.randInt(1, 2);
		for ( int i = 0; i < huskCount; i++ ) {
			PlacementRequest.placeCreature("scoriated_husk").withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		}
	}

	private void spawnElites(MapGenContext map, MapRoom room) {
		MapArea area = getSpawnArea(room);
		PlacementRequest.placeCreature(Utils.randomItem(FANATICS)).withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		// The elite group always has exactly two husks, besides one fanatic.
		for ( int i = 0; i < 2; i++ ) {
			PlacementRequest.placeCreature("scoriated_husk").withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		}
		// Each of the two or three disciples draws its key on its own, so duplicates are possible.
		int discipleCount = Utils.randInt(2, 3);
		for ( int i = 0; i < discipleCount; i++ ) {
			PlacementRequest.placeCreature(Utils.randomItem(STORM_DISCIPLES)).withAreaRestriction(area).withWanderArea(area).applyTo(map, room);
		}
	}

	private void addWalls(MapGenContext map, MapRoom room) {
		// Each triple is an x, a y and the value 15. The x and y are on the same room-relative
		// grid as the feature positions. For example, (34, 9) and (36, 9) are listed while (35, 9)
		// is left out, which leaves the gap where the locked door is placed. Removing or adding an
		// entry changes the room's shape directly, so feature spots must be checked against this
		// table.
		int[][] walls = {
		{-1, -1, 15}, {-1, 0, 15}, {-1, 1, 15}, {-1, 2, 15}, {-1, 3, 15}, {-1, 4, 15}, {-1, 5, 15}, {-1, 6, 15}, {-1, 7, 15}, {-1, 8, 15}, {-1, 9, 15}, {-1, 10, 15}, {-1, 11, 15}, {-1, 12, 15}, {-1, 13, 15}, {-1, 14, 15}, {-1, 15, 15}, {-1, 16, 15}, {-1, 17, 15}, {-1, 18, 15}, {-1, 19, 15}, {-1, 20, 15}, {-1, 21, 15}, {-1, 22, 15}, {-1, 23, 15},
		{0, -1, 15}, {0, 0, 15}, {0, 1, 15}, {0, 2, 15}, {0, 3, 15}, {0, 4, 15}, {0, 5, 15}, {0, 6, 15}, {0, 7, 15}, {0, 8, 15}, {0, 19, 15}, {0, 20, 15}, {0, 21, 15}, {0, 22, 15}, {0, 23, 15},
		{1, -1, 15}, {1, 0, 15}, {1, 1, 15}, {1, 2, 15}, {1, 3, 15}, {1, 4, 15}, {1, 5, 15}, {1, 6, 15}, {1, 7, 15}, {1, 8, 15}, {1, 19, 15}, {1, 20, 15}, {1, 21, 15}, {1, 22, 15}, {1, 23, 15},
		{2, -1, 15}, {2, 0, 15}, {2, 1, 15}, {2, 2, 15}, {2, 3, 15}, {2, 4, 15}, {2, 5, 15}, {2, 6, 15}, {2, 7, 15}, {2, 8, 15}, {2, 9, 15}, {2, 20, 15}, {2, 21, 15}, {2, 22, 15}, {2, 23, 15},
		{3, -1, 15}, {3, 0, 15}, {3, 1, 15}, {3, 2, 15}, {3, 3, 15}, {3, 4, 15}, {3, 5, 15}, {3, 6, 15}, {3, 7, 15}, {3, 20, 15}, {3, 21, 15}, {3, 22, 15}, {3, 23, 15},
		{4, -1, 15}, {4, 0, 15}, {4, 1, 15}, {4, 2, 15}, {4, 3, 15}, {4, 4, 15}, {4, 5, 15}, {4, 6, 15}, {4, 7, 15}, {4, 20, 15}, {4, 21, 15}, {4, 22, 15}, {4, 23, 15},
		{5, -1, 15}, {5, 0, 15}, {5, 1, 15}, {5, 2, 15}, {5, 3, 15}, {5, 4, 15}, {5, 5, 15}, {5, 6, 15}, {5, 7, 15}, {5, 20, 15}, {5, 21, 15}, {5, 22, 15}, {5, 23, 15},
		{6, -1, 15}, {6, 0, 15}, {6, 1, 15}, {6, 2, 15}, {6, 3, 15}, {6, 4, 15}, {6, 5, 15}, {6, 6, 15}, {6, 7, 15}, {6, 8, 15}, {6, 9, 15}, {6, 20, 15}, {6, 21, 15}, {6, 22, 15}, {6, 23, 15},
		{7, -1, 15}, {7, 0, 15}, {7, 1, 15}, {7, 2, 15}, {7, 3, 15}, {7, 4, 15}, {7, 5, 15}, {7, 6, 15}, {7, 7, 15}, {7, 8, 15}, {7, 19, 15}, {7, 20, 15}, {7, 21, 15}, {7, 22, 15}, {7, 23, 15},
		{8, -1, 15}, {8, 0, 15}, {8, 1, 15}, {8, 2, 15}, {8, 3, 15}, {8, 4, 15}, {8, 5, 15}, {8, 6, 15}, {8, 7, 15}, {8, 8, 15}, {8, 19, 15}, {8, 20, 15}, {8, 21, 15}, {8, 22, 15}, {8, 23, 15},
		{9, -1, 15}, {9, 0, 15}, {9, 1, 15}, {9, 2, 15}, {9, 3, 15}, {9, 4, 15}, {9, 5, 15}, {9, 6, 15}, {9, 7, 15}, {9, 8, 15}, {9, 9, 15}, {9, 10, 15}, {9, 11, 15}, {9, 15, 15}, {9, 16, 15}, {9, 17, 15}, {9, 18, 15}, {9, 19, 15}, {9, 20, 15}, {9, 21, 15}, {9, 22, 15}, {9, 23, 15},
		{10, -1, 15}, {10, 0, 15}, {10, 3, 15}, {10, 4, 15}, {10, 6, 15}, {10, 7, 15}, {10, 9, 15}, {10, 10, 15}, {10, 16, 15}, {10, 17, 15}, {10, 19, 15}, {10, 20, 15}, {10, 21, 15}, {10, 22, 15}, {10, 23, 15},
		{11, -1, 15}, {11, 22, 15}, {11, 23, 15},
		{12, -1, 15}, {12, 0, 15}, {12, 21, 15}, {12, 22, 15}, {12, 23, 15},
		{13, -1, 15}, {13, 0, 15}, {13, 21, 15}, {13, 22, 15}, {13, 23, 15},
		{14, -1, 15}, {14, 22, 15}, {14, 23, 15},
		{15, -1, 15}, {15, 0, 15}, {15, 21, 15}, {15, 22, 15}, {15, 23, 15},
		{16, -1, 15}, {16, 0, 15}, {16, 21, 15}, {16, 22, 15}, {16, 23, 15},
		{17, -1, 15}, {17, 22, 15}, {17, 23, 15},
		{18, -1, 15}, {18, 0, 15}, {18, 21, 15}, {18, 22, 15}, {18, 23, 15},
		{19, -1, 15}, {19, 0, 15}, {19, 21, 15}, {19, 22, 15}, {19, 23, 15},
		{20, -1, 15}, {20, 22, 15}, {20, 23, 15},
		{21, -1, 15}, {21, 0, 15}, {21, 21, 15}, {21, 22, 15}, {21, 23, 15},
		{22, -1, 15}, {22, 0, 15}, {22, 21, 15}, {22, 22, 15}, {22, 23, 15},
		{23, -1, 15}, {23, 22, 15}, {23, 23, 15},
		{24, -1, 15}, {24, 0, 15}, {24, 21, 15}, {24, 22, 15}, {24, 23, 15},
		{25, -1, 15}, {25, 0, 15}, {25, 21, 15}, {25, 22, 15}, {25, 23, 15},
		{26, -1, 15}, {26, 22, 15}, {26, 23, 15},
		{27, -1, 15}, {27, 0, 15}, {27, 21, 15}, {27, 22, 15}, {27, 23, 15},
		{28, -1, 15}, {28, 0, 15}, {28, 21, 15}, {28, 22, 15}, {28, 23, 15},
		{29, -1, 15}, {29, 12, 15}, {29, 13, 15}, {29, 14, 15}, {29, 15, 15}, {29, 16, 15}, {29, 17, 15}, {29, 18, 15}, {29, 19, 15}, {29, 20, 15}, {29, 21, 15}, {29, 22, 15}, {29, 23, 15},
		{30, -1, 15}, {30, 0, 15}, {30, 1, 15}, {30, 11, 15}, {30, 12, 15}, {30, 13, 15}, {30, 14, 15}, {30, 15, 15}, {30, 16, 15}, {30, 17, 15}, {30, 18, 15}, {30, 19, 15}, {30, 20, 15}, {30, 21, 15}, {30, 22, 15}, {30, 23, 15},
		{31, -1, 15}, {31, 0, 15}, {31, 1, 15}, {31, 2, 15}, {31, 3, 15}, {31, 10, 15}, {31, 11, 15}, {31, 12, 15}, {31, 13, 15}, {31, 14, 15}, {31, 19, 15}, {31, 20, 15}, {31, 21, 15}, {31, 22, 15}, {31, 23, 15},
		{32, -1, 15}, {32, 0, 15}, {32, 1, 15}, {32, 2, 15}, {32, 3, 15}, {32, 4, 15}, {32, 9, 15}, {32, 10, 15}, {32, 11, 15}, {32, 12, 15}, {32, 13, 15}, {32, 21, 15}, {32, 22, 15}, {32, 23, 15},
		{33, -1, 15}, {33, 0, 15}, {33, 1, 15}, {33, 2, 15}, {33, 3, 15}, {33, 4, 15}, {33, 9, 15}, {33, 10, 15}, {33, 22, 15}, {33, 23, 15},
		{34, -1, 15}, {34, 0, 15}, {34, 1, 15}, {34, 2, 15}, {34, 3, 15}, {34, 4, 15}, {34, 9, 15}, {34, 22, 15}, {34, 23, 15},
		{35, -1, 15}, {35, 0, 15}, {35, 1, 15}, {35, 2, 15}, {35, 3, 15}, {35, 22, 15}, {35, 23, 15},
		{36, -1, 15}, {36, 0, 15}, {36, 1, 15}, {36, 2, 15}, {36, 9, 15}, {36, 22, 15}, {36, 23, 15},
		{37, -1, 15}, {37, 0, 15}, {37, 1, 15}, {37, 2, 15}, {37, 9, 15}, {37, 10, 15}, {37, 22, 15}, {37, 23, 15},
		{38, -1, 15}, {38, 0, 15}, {38, 1, 15}, {38, 2, 15}, {38, 9, 15}, {38, 10, 15}, {38, 11, 15}, {38, 12, 15}, {38, 13, 15}, {38, 22, 15}, {38, 23, 15},
		{39, -1, 15}, {39, 0, 15}, {39, 1, 15}, {39, 2, 15}, {39, 3, 15}, {39, 10, 15}, {39, 11, 15}, {39, 12, 15}, {39, 13, 15}, {39, 14, 15}, {39, 21, 15}, {39, 22, 15}, {39, 23, 15},
		{40, -1, 15}, {40, 0, 15}, {40, 1, 15}, {40, 2, 15}, {40, 3, 15}, {40, 4, 15}, {40, 12, 15}, {40, 13, 15}, {40, 14, 15}, {40, 15, 15}, {40, 16, 15}, {40, 17, 15}, {40, 18, 15}, {40, 19, 15}, {40, 20, 15}, {40, 21, 15}, {40, 22, 15}, {40, 23, 15},
		{41, -1, 15}, {41, 0, 15}, {41, 1, 15}, {41, 2, 15}, {41, 3, 15}, {41, 4, 15}, {41, 5, 15}, {41, 14, 15}, {41, 15, 15}, {41, 16, 15}, {41, 17, 15}, {41, 18, 15}, {41, 19, 15}, {41, 20, 15}, {41, 21, 15}, {41, 22, 15}, {41, 23, 15},
		{42, -1, 15}, {42, 0, 15}, {42, 1, 15}, {42, 2, 15}, {42, 3, 15}, {42, 4, 15}, {42, 5, 15}, {42, 6, 15}, {42, 14, 15}, {42, 15, 15}, {42, 16, 15}, {42, 17, 15}, {42, 18, 15}, {42, 19, 15}, {42, 20, 15}, {42, 21, 15}, {42, 22, 15}, {42, 23, 15},
		{43, -1, 15}, {43, 0, 15}, {43, 1, 15}, {43, 2, 15}, {43, 3, 15}, {43, 4, 15}, {43, 5, 15}, {43, 6, 15}, {43, 14, 15}, {43, 15, 15}, {43, 16, 15}, {43, 17, 15}, {43, 18, 15}, {43, 19, 15}, {43, 20, 15}, {43, 21, 15}, {43, 22, 15}, {43, 23, 15},
		{44, -1, 15}, {44, 0, 15}, {44, 1, 15}, {44, 2, 15}, {44, 3, 15}, {44, 4, 15}, {44, 5, 15}, {44, 6, 15}, {44, 7, 15}, {44, 8, 15}, {44, 9, 15}, {44, 10, 15}, {44, 11, 15}, {44, 12, 15}, {44, 13, 15}, {44, 14, 15}, {44, 15, 15}, {44, 16, 15}, {44, 17, 15}, {44, 18, 15}, {44, 19, 15}, {44, 20, 15}, {44, 21, 15}, {44, 22, 15}, {44, 23, 15},
		{45, -1, 15}, {45, 0, 15}, {45, 1, 15}, {45, 2, 15}, {45, 3, 15}, {45, 4, 15}, {45, 5, 15}, {45, 6, 15}, {45, 7, 15}, {45, 8, 15}, {45, 9, 15}, {45, 10, 15}, {45, 11, 15}, {45, 12, 15}, {45, 13, 15}, {45, 14, 15}, {45, 15, 15}, {45, 16, 15}, {45, 17, 15}, {45, 18, 15}, {45, 19, 15}, {45, 20, 15}, {45, 21, 15}, {45, 22, 15}, {45, 23, 15},
		};
		// The whole table is handed over in one call, after the entry tiles were reserved and
		// before drillEntry runs.
		map.addRoomWallsSafe(room, walls);
	}

	private void addFeatures(MapGenContext map, MapRoom room) {
		// The two carpets sit at the same y of 12, one in the western block and one in the eastern
		// block.
		PlacementRequest.placeFeature("cultist_carpet_00").atLocation(3, 12).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_carpet_00").atLocation(34, 12).applyTo(map.tileReservation, room);
		// The chairs are grouped around the four dining tables placed below; for example, the
		// chairs at (14, 3), (16, 2) and (17, 3) surround the table at (15, 3).
		PlacementRequest.placeFeature("cultist_chair_ne").atLocation(12, 9).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_ne").atLocation(21, 6).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_ne").atLocation(12, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_ne").atLocation(16, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_ne").atLocation(14, 3).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_se").atLocation(16, 7).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_se").atLocation(21, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_sw").atLocation(24, 6).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_sw").atLocation(24, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_sw").atLocation(16, 2).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_sw").atLocation(17, 3).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_sw").atLocation(19, 7).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_sw").atLocation(19, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_dining_table").atLocation(22, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_dining_table").atLocation(15, 3).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_dining_table").atLocation(13, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_dining_table").atLocation(17, 7).applyTo(map.tileReservation, room);
		// Wall-mounted pieces sit one step below a listed wall. The tapestry at (1, 9) has the
		// wall (1, 8) above it, and the one at (7, 9) has the wall (7, 8).
		PlacementRequest.placeFeature("cultist_wall_tapestry").atLocation(1, 9).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_wall_tapestry").atLocation(7, 9).applyTo(map.tileReservation, room);
		// Each north torch has a wall at y - 1: (13, 0), (19, 0) and (25, 0) are walls, and so is
		// (31, 14) for the torch at (31, 15).
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(13, 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(19, 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(25, 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(31, 15).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(35, 21).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_west").atLocation(39, 17).applyTo(map.tileReservation, room);
		// Both chests use the same loot table and rest against the walls at (27, 0) and (24, 0).
		PlacementRequest.placeFeature("darkwood_chest_1_north").withLoot("sanctum_chest_t1").atLocation(27, 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_chest_1_north").withLoot("sanctum_chest_t1").atLocation(24, 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_table1x3_1").atLocation(0, 10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_table1x3_1").atLocation(0, 14).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_table1x3_1").atLocation(28, 12).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_table1x3_1").atLocation(28, 16).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("desertcrypt_statue_mother").atLocation(35, 12).applyTo(map.tileReservation, room);
		// Unlike the features, the door is given an absolute position, with the room offset added
		// by hand. Its position is not passed through tileReservation by this code.
		PlacedDoor door = new PlacedDoor(new MapPosition(room.position.x+35.0, room.position.y+9.0));
		// The door is locked with this key name. The claypot below carries loot under a matching
		// "restorative_ward" prefix.
		door.doorKey = "restorative_ward_key";
		door.isLocked = true;
		// The door goes straight into map.doors and does not go through the PlacementRequest path
		// used for the other objects.
		map.doors.add(door);
		PlacementRequest.placeFeature("cultist_fountain_01").atLocation(34, 16).applyTo(map.tileReservation, room);
		// The stairs sit at (3, 8), the first open tile under the wall column at x 3, which runs
		// down to y 7.
		PlacementRequest.placeFeature("main_stairs_up").atLocation(3, 8).applyTo(map.tileReservation, room);
		// The claypot carries its own loot table, separate from the two sanctum chests.
		PlacementRequest.placeFeature("temple_claypot").atLocation(39, 15).withLoot("restorative_ward_loot").applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("torchstand").atLocation(6, 10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("torchstand").atLocation(2, 10).applyTo(map.tileReservation, room);
		// The workbench sits directly below the torch at (31, 15).
		PlacementRequest.placeFeature("workbench_station_west").atLocation(31, 16).applyTo(map.tileReservation, room);
	}
}
