/*
 * Decorates a temple enchanting room whose size is drawn with randInt(6, 9) per side. It reserves
 * the tile in front of the door, then fits an enchanting table pattern against the north wall with
 * one tile of padding west and east. Most rooms then get loot barrels at randomly chosen edges.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class TempleEnchantingDecorator extends RoomDecorator {

	private static final long serialVersionUID = 6221119041261465985L;

	public TempleEnchantingDecorator() {
		super("temple_enchanting");
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(6, 9);
		int height = Utils.randInt(6, 9);		
	    return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Reserved before the table pattern, so the table cannot claim the doorway tile.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		PlacementRequest.placePattern("enchanting_table").atLocation(PlacementLocation.NorthFitted).withEdgeAlignment(1).withWestPadding(1).withEastPadding(1).applyTo(map.tileReservation, room);
		this.placeBarrel(map, room);		
	}

	private void placeBarrel(MapGenContext map, MapRoom room) {
		// With roll(0.10), about one room in ten skips barrels entirely.
		if(Utils.roll(0.10)){
			return;
		}
		
		PlacementRequest barrelSouth = PlacementRequest.placeLootableFeature("barrel", "temple_barrel").atLocation(PlacementLocation.SouthEdge).withNorthPadding(1);
		PlacementRequest barrelNorth = PlacementRequest.placeLootableFeature("barrel", "temple_barrel").atLocation(PlacementLocation.NorthEdge).withSouthPadding(1);
		PlacementRequest barrelWest = PlacementRequest.placeLootableFeature("barrel", "temple_barrel").atLocation(PlacementLocation.WestEdge).withEastPadding(1);
		PlacementRequest barrelEast = PlacementRequest.placeLootableFeature("barrel", "temple_barrel").atLocation(PlacementLocation.EastEdge).withWestPadding(1);
		
		// The bound is redrawn at every loop check. At x = 0 it always passes, since the draw is
		// at least 1. At x = 1 it passes only if the draw is 2, so there are one or two barrel
		// attempts.
		for(int x = 0; x < Utils.randInt(1, 2); x++){
			// Duplicates are allowed, so both attempts may pick the same edge option.
			PlacementBatch.placeRandomFeature().withDuplicatesAllowed().addOption(barrelSouth).addOption(barrelNorth).addOption(barrelWest).addOption(barrelEast).applyTo(map.tileReservation, room);		
		}				
	}
}
