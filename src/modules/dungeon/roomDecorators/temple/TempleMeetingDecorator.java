/*
 * Decorates a fixed 17x9 meeting room. A walkway is worked out, then walls, statues, barrels,
 * chests and tables are placed in that order, all into the shared map.tileReservation, so earlier
 * stages claim space first. Statues and tables fall back to simpler layouts when a pattern does
 * not fit. The first barrel carries a special loot table.
 */
package modules.dungeon.roomDecorators.temple;

import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.Statues2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables2_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class TempleMeetingDecorator extends RoomDecorator {
	private static final long serialVersionUID = -3638232304368134121L;

	public TempleMeetingDecorator() {
		super("temple_meeting");
	}

	@Override
	public MapSize getPreferredSize() {
		// Fixed size, so addWalls always sees a room of at least 10x8 when the room keeps this
		// size.
		return new MapSize(17, 9);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Runs ahead of every feature placement below.
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		addWalls(map, room);
		placeStatues(map, room);
		placeBarrels(map, room);
		placeChest(map, room);
		placeTables(map, room);
	}

	private void placeStatues(MapGenContext map, MapRoom room) {
		boolean success = PlacementRequest.placePattern(new Statues2_Placeable_FeaturePattern())
				.atLocation(PlacementLocation.NorthEdge)
				.withPadding(1)
				.withNorthPadding(0)
				.applyTo(map.tileReservation, room);
		// When the statue pattern fits, the method stops here. Otherwise it always requests two
		// warrior statues at the north edge and ignores both results.
		if (success) return;
		
		PlacementRequest.placePattern("statue_warrior")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.withEastPadding(2)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placePattern("statue_warrior")
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1)
		.withEastPadding(2)
		.applyTo(map.tileReservation, room);
	}

	private void placeTables(MapGenContext map, MapRoom room) {
		boolean success = PlacementRequest.placePattern(new Tables2_Placeable_FeaturePattern())
			.withPadding(1)
			.withSouthPadding(2)
			.applyTo(map.tileReservation, room);
		// Tries the table pattern with a south gap of two, then with a gap of one, then a single
		// picnic table. The method stops at the first placement that succeeds.
		if (success) return;
		
		success =
				PlacementRequest.placePattern(new Tables2_Placeable_FeaturePattern())
				.withPadding(1)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		if (success) return;
		
		success =
				PlacementRequest.placePattern("picnictable3x4_1")
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		if (success) return;
	}

	private void addWalls(MapGenContext map, MapRoom mapRoom) {
		// Walls are skipped for rooms narrower than 10 or shorter than 8.
		if (mapRoom.size.width < 10) return;
		if (mapRoom.size.height < 8) return;

		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
		// Four columns (2, 3, width-4, width-3) over rows 2 to height-3. In a 17x9 room that is x
		// = 2, 3, 13, 14 for y = 2 to 6, which gives 20 positions.
		for (int y = 2;y < mapRoom.size.height-2; y++) {
			wallTiles.add(new MapPosition(2, y));
			wallTiles.add(new MapPosition(3, y));
			wallTiles.add(new MapPosition(mapRoom.size.width-3, y));
			wallTiles.add(new MapPosition(mapRoom.size.width-4, y));
		}
		
		tryAddWalls(map, mapRoom, wallTiles);
	}
	
	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		int barrels = Utils.randInt(2, 4);
		Feature barrel = Feature.get("barrel"); 
		LootTable barrelLoot = LootTableBank.instance.get("temple_barrel");
		LootTable specialLoot = LootTableBank.instance.get("temple_barrel_antidote");

		// Barrel count comes from Utils.randInt(2, 4). Index 0 gets the temple_barrel_antidote
		// table and every later barrel gets temple_barrel. Each barrel is placed with its own
		// tryPlace call for one item.
		for(int x = 0; x < barrels; x++) {
			LootTable loot = barrelLoot;
			if (x==0) {
				loot = specialLoot;
			}
			PlaceableFeature placeable = new PlaceableFeature(barrel, loot);
			ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(placeable);
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}
	
	private void placeChest(MapGenContext map, MapRoom mapRoom) {
		int chests = 1;
		// The room starts with one chest, and this roll can add a second.
		if (Utils.roll(0.2)) chests++;
		
		// The three requests differ only in which way the chest faces, and all of them use
		// chest_t1. tryPlace picks from this list `chests` times.
		ArrayList<PlacementRequest> placements = PlacementRequest.northEastWest(
				new PlaceableFeature(
						Feature.get("chest_1_north"),
						LootTableBank.instance.get("chest_t1")),
				new PlaceableFeature(
						Feature.get("chest_1_west"),
						LootTableBank.instance.get("chest_t1")),
				new PlaceableFeature(
						Feature.get("chest_1_east"),
						LootTableBank.instance.get("chest_t1")), 0);
		
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, chests);
	}
}
