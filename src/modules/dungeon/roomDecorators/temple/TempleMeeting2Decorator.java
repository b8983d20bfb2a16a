/*
 * Decorates a meeting room of random size. A walkway is worked out first, then walls, statues,
 * barrels, chests and tables are added, each stage with its own chance to be skipped. Every stage
 * writes into the same map.tileReservation, so the order in _apply decides which features get
 * first pick of the floor. Most stages fall back to smaller or simpler layouts when a larger one
 * does not fit.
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

public class TempleMeeting2Decorator extends RoomDecorator {
	private static final long serialVersionUID = -3638232304368134121L;

	public TempleMeeting2Decorator() {
		super("temple_meeting2");
	}

	@Override
	public MapSize getPreferredSize() {
		// Width and height are drawn anew on every call, so repeated calls can ask for different
		// sizes.
		return new MapSize(Utils.randInt(17, 19), Utils.randInt(9, 11));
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
		// Whenever Utils.roll(0.3) is true the method returns at once and the room gets no
		// statues.
		if (Utils.roll(0.3)) return;
		
		boolean success = PlacementRequest.placePattern(new Statues2_Placeable_FeaturePattern())
				.atLocation(PlacementLocation.NorthEdge)
				.withPadding(1)
				.withNorthPadding(0)
				.applyTo(map.tileReservation, room);
		// A placed statue pattern ends the method; otherwise single warrior statues are tried
		// against the north edge instead.
		if (success) return;
		
		PlacementRequest.placePattern("statue_warrior")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.withEastPadding(2)
			.applyTo(map.tileReservation, room);
		
		// The second warrior statue is only requested when this roll is false; the results of the
		// single placements are not checked.
		if (Utils.roll(0.6)) return;
		
		PlacementRequest.placePattern("statue_warrior")
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1)
		.withEastPadding(2)
		.applyTo(map.tileReservation, room);
	}

	private void placeTables(MapGenContext map, MapRoom room) {
		if (Utils.roll(0.3)) return;
		
		boolean success = PlacementRequest.placePattern(new Tables2_Placeable_FeaturePattern())
			.withPadding(1)
			.withSouthPadding(2)
			.applyTo(map.tileReservation, room);
		// Tries the table pattern with a south gap of two, then the same pattern with a gap of
		// one, then one picnic table, and stops at the first that fits.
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
		// Rooms narrower than 10 or shorter than 8 get no walls; a 17x9 room passes both checks.
		if (mapRoom.size.width < 10) return;
		if (mapRoom.size.height < 8) return;

		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
		// Each row adds columns 2 and 3 and their mirrors width-4 and width-3, leaving two rows
		// free at top and bottom. For 17x9 this gives x = 2, 3, 13, 14 and y = 2 to 6, so 20
		// positions.
		for (int y = 2;y < mapRoom.size.height-2; y++) {
			wallTiles.add(new MapPosition(2, y));
			wallTiles.add(new MapPosition(3, y));
			wallTiles.add(new MapPosition(mapRoom.size.width-3, y));
			wallTiles.add(new MapPosition(mapRoom.size.width-4, y));
		}
		
		tryAddWalls(map, mapRoom, wallTiles);
	}
	
	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		if (Utils.roll(0.15)) return;
		int barrels = Utils.randInt(2, 4);
		
		Feature barrel = Feature.get("barrel"); 
		LootTable barrelLoot = LootTableBank.instance.get("temple_barrel");

		// Each barrel gets its own PlaceableFeature and its own tryPlace call for a single item.
		// All of them share the barrel feature and the temple_barrel loot table.
		for(int x = 0; x < barrels; x++) {
			PlaceableFeature placeable = new PlaceableFeature(barrel, barrelLoot);
			ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(placeable);
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}
	
	private void placeChest(MapGenContext map, MapRoom mapRoom) {
		// The first roll can skip chests entirely; the second can raise the count from one to two.
		if (Utils.roll(0.1)) return;
		int chests = 1;
		if (Utils.roll(0.1)) chests++;
		
		// The three requests differ only in which way the chest faces, and all of them use
		// chest_t1. tryPlace is asked for `chests` placements from this list.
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
