/*
 * Shared base for temple bedrooms. It asks for a random size drawn with randInt(5, 7) per side,
 * and reserves walkways in front of doors. It then places a cupboard, a bed and three edge-table
 * attempts, in that order, all on the same reservation grid. Subclasses only supply the room key
 * and the cupboard loot key. The cupboard tries three wall positions and keeps the first that
 * fits. The bed tries a fixed series of placements and stops at the first success.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Beds2b_PlaceableFeaturePattern;
import dot.mapgen3.roompattern.RoomPatterns;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public abstract class TempleBedroomDecorator extends RoomDecorator {

	private static final long serialVersionUID = -8476265462249173844L;
	/**
	 * Loot key passed to every cupboard option in placeCloset.
	 */
	private final String cupboardLoot;
	
	public TempleBedroomDecorator(String key, String cupboardLoot) {
		super(key);
		this.cupboardLoot = cupboardLoot;
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(5, 7);
		int height = Utils.randInt(5, 7);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		//keep space in front of doors free
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Walkways are computed before any furniture, so the tiles in front of doors are reserved
		// first.
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		// The cupboard goes in before the bed, so the bed's fallbacks have to fit around the
		// cupboard's reserved tiles.
		placeCloset(map, room);
		placeBed(map, room);
		// Three separate edge-table attempts run against the grid the cupboard and bed have
		// already filled.
		for(int x = 0; x < 3; x++){
			RoomPatterns.PlaceEdgeTable._apply(map, room);
		}		
	}

	private void placeTable(MapGenContext map, MapRoom room) {
		PlacementRequest table1 = PlacementRequest.placeFeature("picnictable2x3_1").atLocation(PlacementLocation.Center).withPadding(1);
		PlacementRequest table2 = PlacementRequest.placeFeature("picnictable3x2_1").atLocation(PlacementLocation.Center).withPadding(1);
		PlacementBatch.placeRandomFeature().addOption(table1).addOption(table2).applyTo(map.tileReservation, room);				
	}

	private void placeChest(MapGenContext map, MapRoom room) {
	}

	private void placeBed(MapGenContext map, MapRoom room) {
		// Rooms wider or taller than 9 get no bed at all.
		if(room.size.width > 9){
			return;
		}
		
		if(room.size.height > 9){
			return;
		}
		
		// A width or height of 8 or 9 uses the Beds2b pattern, with two tiles of south padding,
		// instead of a single bed.
		if(room.size.width > 7){
			PlacementRequest.placePattern(new Beds2b_PlaceableFeaturePattern()).withPadding(1).withSouthPadding(2).applyTo(map.tileReservation, room);
			return;
		}
		
		if(room.size.height > 7){
			PlacementRequest.placePattern(new Beds2b_PlaceableFeaturePattern()).withPadding(1).withSouthPadding(2).applyTo(map.tileReservation, room);
			return;
		}
		
		// Single-bed fallbacks are tried in order until one returns true: north edge fully padded,
		// north edge padded only north and west, center, west edge, then east edge. The last
		// result is not checked, so the room may end up without a bed.
		boolean success = PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.NorthEdge).withPadding(1).applyTo(map.tileReservation, room);
		if(success){
			return;
		}
		
		success = PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.NorthEdge).withNorthPadding(1).withWestPadding(1).applyTo(map.tileReservation, room);
		if(success){
			return;
		}
		
		success = PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);
		if(success){
			return;
		}
		
		success = PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.WestEdge).withEastPadding(1).applyTo(map.tileReservation, room);
		if(success){
			return;
		}
		
		success = PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.EastEdge).withWestPadding(1).applyTo(map.tileReservation, room);
	}


	private void placeCloset(MapGenContext map, MapRoom room) {
		// Cupboard options in priority order are the north wall, then west, then east. Each keeps
		// one tile free on its room-facing side.
		PlacementRequest closet1 = PlacementRequest.placeLootableFeature("cupboard_1_north", cupboardLoot).atLocation(PlacementLocation.NorthFitted).withSouthPadding(1);
		PlacementRequest closet2 = PlacementRequest.placeLootableFeature("cupboard_1_west", cupboardLoot).atLocation(PlacementLocation.WestEdge).withEastPadding(1);
		PlacementRequest closet3 = PlacementRequest.placeLootableFeature("cupboard_1_east", cupboardLoot).atLocation(PlacementLocation.EastEdge).withWestPadding(1);
		PlacementBatch.placeFirstFeatureThatFits().addOption(closet1).addOption(closet2).addOption(closet3).applyTo(map.tileReservation, room);		
	}

	private void placeBookshelf(MapGenContext map, MapRoom room) {
		PlacementRequest.placeLootableFeature("bookshelf_small_2", "bookshelf_small").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);		
	}	
}
