/*
 * Decorates a fort loot room. Each instance is built with its own loot table and has
 * allowEnemySpawns cleared. Once the walkway is set, it places one chest_3_north at the exact
 * center of the room using that table. Then it hands the four corner tiles to the inherited
 * tryAddWalls, skipping the walls for narrow rooms.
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

public class FortLootRoom_Room extends RoomDecorator {
	private static final long serialVersionUID = 3807652085229347802L;
	/**
	 * Supplied by the caller and used for every chest this instance places, so rooms decorated by
	 * one instance share the same loot table.
	 */
	private final LootTable lootTable;

	public FortLootRoom_Room(LootTable lootTable) {
		super("FortLootRoom");

		this.lootTable = lootTable;
		// Cleared in the constructor, so every room this instance decorates is marked as not
		// allowing enemy spawns.
		allowEnemySpawns = false;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeChest(map, room);
		addCornerWalls(map, room);
	}

	private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {
		// Only width is checked: a room under 5 wide gets no corner walls, and height plays no
		// part in the decision.
		if (mapRoom.size.width < 5)
			return;

		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		// Corners are given as room positions. A 7 by 5 room gets (0,0), (0,4), (6,0) and (6,4).
		wallTiles.add(new MapPosition(0, 0));
		wallTiles.add(new MapPosition(0, mapRoom.size.height - 1));
		wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));
		wallTiles.add(new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1));

		tryAddWalls(map, mapRoom, wallTiles);
	}

	private void placeChest(MapGenContext map, MapRoom mapRoom) {
		// exactcenter is used here rather than the center placement used elsewhere. The chest is
		// tried before the walls, so the corner tiles are still free while it is placed.
		ArrayList<PlacementRequest> placements = PlacementRequest.exactcenter(
			new PlaceableFeature(Feature.get("chest_3_north"),
				lootTable));

		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
	}
}
