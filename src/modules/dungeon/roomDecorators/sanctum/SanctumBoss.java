/*
 * Builds a fixed boss room from hand-authored data. _apply first runs the walkway calculation over
 * the room area. It then writes floor and wall tiles from coordinate tables, reserves decorative
 * and loot-bearing features at fixed room positions, and places one boss chosen at random from two
 * monster keys. The helpers share no fields and work only through the MapGenContext and MapRoom
 * passed in, so their order in _apply is the only sequencing they rely on. getPreferredSize
 * reports the 23 by 23 footprint the tables are drawn for.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class SanctumBoss extends RoomDecorator {
	private static final long serialVersionUID = 3668836643978551961L;

	@Override
	public MapSize getPreferredSize() {
		// The floor, wall and feature tables are laid out for this size. The wall table reaches
		// from -1 to 24 on both coordinates, so changing the size without redrawing the tables
		// puts the room and its walls out of step.
		return new MapSize(23, 23);
	}

	public SanctumBoss() {
		// Only the fixed key is passed to RoomDecorator; nothing else is set up here, since every
		// helper works from the arguments of _apply.
		super("sanctum_boss");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// A new calculator is made on each call and given the whole room area before any floor or
		// wall from the tables below is written.
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		addFloors(map, room);
		addWalls(map, room);
		addFeatures(map, room);
		// The boss is spawned last. Its tile is chosen after floors, walls and features are
		// added, so selectSpawnTile keeps it off the walls and features.
		spawnBoss(map, room);
	}

	/**
	 * Each placement is a room-relative cell handed to the map's tile reservation. Only the wall
	 * shelf and the three large bookshelves carry loot keys, and the bookshelves share one key, so
	 * changing it changes all three.
	 */
	private void addFeatures(MapGenContext map, MapRoom room) {
		
		PlacementRequest.placeFeature("cultist_wall_tapestry")
		.atLocation(6, 1)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_carpet_00")
		.atLocation(8, 17)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_carpet_00")
		.atLocation(11, 17)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_chair_sw")
		.atLocation(16, 6)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_column")
		.atLocation(19, 17)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_column")
		.atLocation(2, 15)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_column_broken")
		.atLocation(2, 1)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_column_broken")
		.atLocation(17, 4)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_column_broken")
		.atLocation(20, 8)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_column_broken")
		.atLocation(11, 20)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_debris_pile_02")
		.atLocation(9, 0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_dining_table")
		.atLocation(14, 6)
		.applyTo(map.tileReservation, room);


		PlacementRequest.placeFeature("cultist_wall_shelf_wide_books")
		.withLoot("cultist_wall_shelf_wide_books")
		.atLocation(15, 1)
		.applyTo(map.tileReservation, room);

		// The three bookshelves sit in row 16 at 8, 10 and 13, directly above the two carpets
		// placed in row 17 at 8 and 11.
		PlacementRequest.placeFeature("darkwood_bookshelf_large_2")
		.withLoot("sanctum_bookshelf_large")
		.atLocation(10, 16)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("darkwood_bookshelf_large_2")
		.withLoot("sanctum_bookshelf_large")
		.atLocation(13, 16)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("darkwood_bookshelf_large_2")
		.withLoot("sanctum_bookshelf_large")
		.atLocation(8, 16)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("darkwood_crate_broken")
		.atLocation(10, 0)
		.applyTo(map.tileReservation, room);
	}

	/**
	 * Each entry is {x, y, value} relative to the room, with the same third value on every entry.
	 * Besides the border from -1 to 24 on both coordinates, the table holds inner blocks, such as
	 * the one where the first coordinate runs 7 to 15 and the second 14 to 15, that divide the 0
	 * to 22 interior.
	 */
	private void addWalls(MapGenContext map, MapRoom room) {
		int[][] walls = {{-1,-1,15},{-1,0,15},{-1,1,15},{-1,2,15},{-1,3,15},{-1,4,15},{-1,5,15},{-1,6,15},{-1,7,15},{-1,8,15},{-1,9,15},{-1,10,15},{-1,11,15},{-1,12,15},{-1,13,15},{-1,14,15},{-1,15,15},{-1,16,15},{-1,17,15},{-1,18,15},{-1,19,15},{-1,20,15},{-1,21,15},{-1,22,15},{-1,23,15},{-1,24,15},{0,-1,15},{0,0,15},{0,5,15},{0,6,15},{0,7,15},{0,8,15},{0,14,15},{0,15,15},{0,16,15},{0,17,15},{0,22,15},{0,23,15},{0,24,15},{1,-1,15},{1,23,15},{1,24,15},{2,-1,15},{2,23,15},{2,24,15},{3,-1,15},{3,23,15},{3,24,15},{4,-1,15},{4,23,15},{4,24,15},{5,-1,15},{5,0,15},{5,22,15},{5,23,15},{5,24,15},{6,-1,15},{6,0,15},{6,22,15},{6,23,15},{6,24,15},{7,-1,15},{7,0,15},{7,14,15},{7,15,15},{7,16,15},{7,22,15},{7,23,15},{7,24,15},{8,-1,15},{8,0,15},{8,14,15},{8,15,15},{8,22,15},{8,23,15},{8,24,15},{9,-1,15},{9,14,15},{9,15,15},{9,23,15},{9,24,15},{10,-1,15},{10,14,15},{10,15,15},{10,23,15},{10,24,15},{11,-1,15},{11,14,15},{11,15,15},{11,23,15},{11,24,15},{12,-1,15},{12,14,15},{12,15,15},{12,23,15},{12,24,15},{13,-1,15},{13,14,15},{13,15,15},{13,23,15},{13,24,15},{14,-1,15},{14,0,15},{14,14,15},{14,15,15},{14,22,15},{14,23,15},{14,24,15},{15,-1,15},{15,0,15},{15,14,15},{15,15,15},{15,16,15},{15,22,15},{15,23,15},{15,24,15},{16,-1,15},{16,0,15},{16,22,15},{16,23,15},{16,24,15},{17,-1,15},{17,0,15},{17,22,15},{17,23,15},{17,24,15},{18,-1,15},{18,23,15},{18,24,15},{19,-1,15},{19,23,15},{19,24,15},{20,-1,15},{20,23,15},{20,24,15},{21,-1,15},{21,23,15},{21,24,15},{22,-1,15},{22,0,15},{22,5,15},{22,6,15},{22,7,15},{22,8,15},{22,14,15},{22,15,15},{22,16,15},{22,17,15},{22,22,15},{22,23,15},{22,24,15},{23,-1,15},{23,0,15},{23,1,15},{23,2,15},{23,3,15},{23,4,15},{23,5,15},{23,6,15},{23,7,15},{23,8,15},{23,9,15},{23,10,15},{23,11,15},{23,12,15},{23,13,15},{23,14,15},{23,15,15},{23,16,15},{23,17,15},{23,18,15},{23,19,15},{23,20,15},{23,21,15},{23,22,15},{23,23,15},{23,24,15},{24,-1,15},{24,0,15},{24,1,15},{24,2,15},{24,3,15},{24,4,15},{24,5,15},{24,6,15},{24,7,15},{24,8,15},{24,9,15},{24,10,15},{24,11,15},{24,12,15},{24,13,15},{24,14,15},{24,15,15},{24,16,15},{24,17,15},{24,18,15},{24,19,15},{24,20,15},{24,21,15},{24,22,15},{24,23,15},{24,24,15}};
		map.addRoomWallsSafe(room, walls);
	}

	private void addFloors(MapGenContext map, MapRoom room) {
		// Entries use the same three-value layout as the wall table, with one shared third value.
		// Only cells with a first coordinate from 2 to 18 and a second from 2 to 16 are listed, so
		// tiles near the edge of the 23 by 23 area get no floor from this table.
		int[][] floors = {{2,11,46},{2,12,46},{3,9,46},{3,10,46},{3,11,46},{3,12,46},{3,13,46},{4,7,46},{4,8,46},{4,9,46},{4,10,46},{4,11,46},{4,12,46},{4,13,46},{4,14,46},{5,4,46},{5,5,46},{5,6,46},{5,7,46},{5,8,46},{5,9,46},{5,10,46},{5,11,46},{5,12,46},{5,13,46},{5,14,46},{6,4,46},{6,5,46},{6,6,46},{6,7,46},{6,8,46},{6,9,46},{6,10,46},{6,11,46},{6,12,46},{6,13,46},{7,5,46},{7,6,46},{7,7,46},{7,8,46},{7,9,46},{7,10,46},{7,11,46},{7,12,46},{7,13,46},{7,14,46},{7,15,46},{8,2,46},{8,7,46},{8,8,46},{8,9,46},{8,10,46},{8,11,46},{8,12,46},{8,13,46},{8,14,46},{8,15,46},{8,16,46},{9,2,46},{9,7,46},{9,8,46},{9,9,46},{9,10,46},{9,11,46},{9,12,46},{9,13,46},{9,14,46},{9,15,46},{9,16,46},{10,6,46},{10,7,46},{10,8,46},{10,9,46},{10,10,46},{10,11,46},{10,12,46},{10,13,46},{10,14,46},{10,15,46},{10,16,46},{11,6,46},{11,7,46},{11,8,46},{11,9,46},{11,10,46},{11,11,46},{11,12,46},{11,13,46},{11,14,46},{11,15,46},{11,16,46},{12,2,46},{12,3,46},{12,4,46},{12,5,46},{12,6,46},{12,7,46},{12,8,46},{12,9,46},{12,10,46},{12,11,46},{12,12,46},{12,13,46},{12,14,46},{12,15,46},{12,16,46},{13,2,46},{13,3,46},{13,4,46},{13,5,46},{13,6,46},{13,7,46},{13,8,46},{13,9,46},{13,10,46},{13,11,46},{13,12,46},{13,13,46},{13,14,46},{13,15,46},{14,2,46},{14,3,46},{14,4,46},{14,5,46},{14,6,46},{14,7,46},{14,8,46},{14,9,46},{14,10,46},{14,11,46},{14,12,46},{14,13,46},{14,14,46},{14,15,46},{14,16,46},{15,2,46},{15,3,46},{15,4,46},{15,5,46},{15,6,46},{15,7,46},{15,8,46},{15,9,46},{15,10,46},{15,11,46},{15,12,46},{15,13,46},{15,14,46},{15,15,46},{15,16,46},{16,2,46},{16,3,46},{16,4,46},{16,5,46},{16,6,46},{16,7,46},{16,8,46},{16,9,46},{16,10,46},{16,11,46},{16,12,46},{16,16,46},{17,5,46},{17,6,46},{17,7,46},{17,8,46},{17,9,46},{17,10,46},{17,11,46},{18,7,46},{18,8,46}};
		map.addRoomFloors(room, floors);
	}

	private void spawnBoss(MapGenContext map, MapRoom room) {
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		EntityCreationService entityCreationService = GameContextService.serviceLocator.entityCreationService;

		// The wander area starts as the room area shrunk by 3. Its x start is then moved to 10
		// left of room.x2() and its width fixed at 6, keeping the y range and height from the
		// shrink. For example, if x2() returns 122, the boss may roam columns 112 through 117.
		MapArea wanderArea = room.mapArea().shrink(3);
		wanderArea.position.x = (int)room.x2() - 10;
		wanderArea.size.width = 6;

		// A key is picked at random for each room, and the chosen monster's size is passed to tile
		// selection along with the wander area.
		String primaryKey = Utils.randomItem("ignited_sovereign", "scoriated_sovereign");
		Monster bossMonster = MonsterBank.instance.get(primaryKey);
		MapPosition position = tileSelectionService.selectSpawnTile(map, wanderArea, bossMonster.size, 4);
		// The boss gets the wander area along with its spawn tile, and its defeat events are
		// attached before it joins room.monsters. Unlike the Caeluthen floor NPCs, which go to
		// map.placedMonsters and are passed to markOccupied, the boss is added only to the room's
		// own list.
		PlacedMonster chief = new PlacedMonster(bossMonster, room, wanderArea, position, true);
		entityCreationService.addBossDefeatDeathEvents(chief);
		room.monsters.add(chief);
	}
}
