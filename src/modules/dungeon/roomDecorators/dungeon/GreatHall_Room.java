/*
 * Decorates a dungeon room as a great hall: it first computes the room's walkway, then adds wall
 * strips, tables, barrels and chests in that order. Each step reserves tiles through
 * map.tileReservation, so later steps only get the space that earlier ones left free. Placements
 * are made through FeaturePlacement.tryPlace with lists of PlacementRequest candidates, and a
 * failed placement is skipped rather than reported.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.Tables2_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreatHall_Room extends RoomDecorator {
	private static final long serialVersionUID = 9191847476246535004L;

	public GreatHall_Room() {
		super("GreatHall");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		addWalls(map, room);
		placeTables(map, room);
		placeBarrels(map, room);
		placeChest(map, room);
	}

	/**
	 * Tries the table pattern with the wider Perim2WE1SN buffer first, then with the tighter
	 * Perim1 buffer, and finally falls back to a single table2x4_1 feature.
	 */
	private void placeTables(MapGenContext map, MapRoom mapRoom) {
		ArrayList<PlacementRequest> placements = PlacementRequest.center(
				new Tables2_Placeable_FeaturePattern(), PlacementBuffer.Perim2WE1SN);
		boolean success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		if (success) {
			// After the first pattern succeeds, a second pattern is tried with the same buffer;
			// its result is stored but not checked, and the method returns either way.
			placements = PlacementRequest.center(
					new Tables2_Placeable_FeaturePattern(), PlacementBuffer.Perim2WE1SN);
			success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			return;
		}

		placements = PlacementRequest.center(
				new Tables2_Placeable_FeaturePattern(), PlacementBuffer.Perim1);
		success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		
		if (success) {
			return;
		}
		// This last fallback asks tryPlace for a count of 2 instead of 1.
		placements = PlacementRequest.center(new PlaceableFeature(Feature.get("table2x4_1")));
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 2);
	}

	/**
	 * Adds walls only when the room is at least 10 wide and 8 high. For example, at 12 by 9, y
	 * runs from 2 to 6 and columns 2, 3, 9 and 8 are used, which gives 5 rows of 4 tiles, or 20
	 * wall tiles.
	 */
	private void addWalls(MapGenContext map, MapRoom mapRoom) {
		if (mapRoom.size.width < 10) {
			return;
		}
		if (mapRoom.size.height < 8) {
			return;
		}
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();

		for (int y=2; y <mapRoom.size.height-2;y++) {
			wallTiles.add(new MapPosition(2, y));
			wallTiles.add(new MapPosition(3, y));

			wallTiles.add(new MapPosition(mapRoom.size.width-3, y));
			wallTiles.add(new MapPosition(mapRoom.size.width-4, y));
		}

		tryAddWalls(map, mapRoom, wallTiles);
	}

	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		// Each barrel gets its own placement attempt on any edge, so a failed attempt just leaves
		// that room with fewer barrels.
		int barrels = Utils.randInt(2, 4);

		for (int x=0; x<barrels; x++) {
			ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}

	private void placeChest(MapGenContext map, MapRoom mapRoom) {
		// The chest count comes from Utils.randInt(1, 2) and is passed to a single tryPlace call
		// over the north, east and west chest variants, all using the chest_t1 loot table.
		int chests = Utils.randInt(1, 2);

		ArrayList<PlacementRequest> placements = PlacementRequest.northEastWest(
				new PlaceableFeature(Feature.get("chest_1_north"), LootTableBank.instance.get("chest_t1")),
				new PlaceableFeature(Feature.get("chest_1_west"), LootTableBank.instance.get("chest_t1")),
				new PlaceableFeature(Feature.get("chest_1_east"), LootTableBank.instance.get("chest_t1")),
				0
				);
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, chests);
	}
}
