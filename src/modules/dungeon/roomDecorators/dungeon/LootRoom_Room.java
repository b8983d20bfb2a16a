/*
 * Decorates a loot room around one chest whose feature and loot table are given to the
 * constructor, so one class can serve different treasure rooms. After the walkway is computed, the
 * chest is placed at the exact centre and the four corner tiles are walled off.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.loottable.LootTable;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class LootRoom_Room extends RoomDecorator {
	private static final long serialVersionUID = 3932114859491995711L;

	/**
	 * These are fixed at construction and are used together as the single PlaceableFeature in
	 * placeChest.
	 */
	private final LootTable lootTable;
	private final Feature chest;
	
	public LootRoom_Room(LootTable lootTable, Feature chest) {
		super("LootRoom");
		
		this.lootTable = lootTable;
		this.chest = chest;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// The chest is placed before the corner walls, so the walls are added around a chest that
		// is already reserved.
		placeChest(map, room);
		addCornerWalls(map, room);
	}

	private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {
		// Only the width is checked; at width 5 or more, all four corners of the room become
		// walls.
		if (mapRoom.size.width < 5) {
			return;
		}
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();

		wallTiles.add(new MapPosition(0,0));
		wallTiles.add(new MapPosition(0,mapRoom.size.height-1));

		wallTiles.add(new MapPosition(mapRoom.size.width-1, 0));
		wallTiles.add(new MapPosition(mapRoom.size.width-1,mapRoom.size.height-1));
		
		tryAddWalls(map, mapRoom, wallTiles);
	}

	private void placeChest(MapGenContext map, MapRoom mapRoom) {
		PlaceableFeature placeable = new PlaceableFeature(this.chest, this.lootTable);

		// exactcenter is used here instead of center, and only one chest is requested.
		ArrayList<PlacementRequest> placements = PlacementRequest.exactcenter(placeable);
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
	}
}
