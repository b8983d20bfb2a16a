/*
 * Decorates a room as an alchemy workshop. It first reserves the tile in front of the door and
 * insets the walls, then places one brewing station, then a placeMany(1, 3) request for potion
 * shelves. Each request is applied to the shared map.tileReservation grid, so later requests see
 * the tiles that earlier ones claimed.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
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

public class GremlinAlchemist extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinAlchemist() {
		super("gremlin_alchemist");
	}
	
	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(8,11);
		int height = Utils.randInt(7,10);
		return new MapSize(width,height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator	= new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 3);
		MapGenUtil.insetWalls(map, room);
		
		PlacementRequest table1 = PlacementRequest
				.placeFeature("gremlin_brewing_station")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1);
		PlacementRequest table2 = PlacementRequest
				.placeFeature("gremlin_brewing_station")
				.atLocation(PlacementLocation.Center)
				.withPadding(1);
		// The two station spots, against the north edge or in the centre, go in as options of one
		// batch rather than being applied separately.
		PlacementBatch.placeRandomFeature()
			.addOption(table1)
			.addOption(table2)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest placementRequest = PlacementRequest.placeLootableFeature("gremlin_potion_shelf", "gremlin_potion_shelf")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.placeMany(1, 3);
		placementRequest.applyTo(map.tileReservation, room);

		// If no shelf fitted with the general padding of 1, the same request is retried with only
		// south padding.
		if(!placementRequest.anyPlacements()) {
			PlacementRequest.placeLootableFeature("gremlin_potion_shelf", "gremlin_potion_shelf")
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.placeMany(1, 3).applyTo(map.tileReservation, room);			
		}
	}
	
}
