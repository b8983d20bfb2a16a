/*
 * Builds the fixed 6x7 final room of the starter dungeon. After reserving the tile in front of the
 * door, it puts a lootable silver chest at the exact center and an escape ladder on the north
 * edge. Both carry the StarterDungeonComplete effect.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleStarterLootDecorator extends RoomDecorator {
	private static final long serialVersionUID = 6424764699800712351L;

	public TempleStarterLootDecorator() {
		super("temple_starter_loot");
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(6, 7);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		// Placed before the ladder, so the chest claims the center first. The one-tile south gap
		// keeps space free below it.
		PlacementRequest.placeLootableFeature("chest_silver", "chest_silver")
			.withEffect("StarterDungeonComplete")
			.atLocation(PlacementLocation.ExactCenter)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("escape_ladder")
			.withEffect("StarterDungeonComplete")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
	}
}
