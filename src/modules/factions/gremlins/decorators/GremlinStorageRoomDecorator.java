/*
 * Decorates a gremlin storage room: it first works out a walkway through the room, then tries a
 * cooking station, crate groups, a chest, barrels and sometimes a statue, in that order. Every
 * placement goes through the shared map.tileReservation grid. The call order therefore decides
 * which items are placed first, and later items may find no room. Most items depend on a random
 * roll or a random count, so rooms vary.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Crates3_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates6_Placeable_FeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class GremlinStorageRoomDecorator extends RoomDecorator
{
	private static final long serialVersionUID = 2086521724156895556L;

	public GremlinStorageRoomDecorator()
	{
		super("gremlin_storage_legacy");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeCookingStation(map, room);

		placeCrates(map, room);

		placeChest(map, room);

		placeBarrels(map, room);

		if(Utils.roll(0.25))
		{
			// The statue is the last thing tried. It goes in only when Utils.roll(0.25) is true,
			// and it is centred with one tile of padding on its south side.
			PlacementRequest.placeFeature("gremlin_statue").atLocation(PlacementLocation.Center).withSouthPadding(1).applyTo(map.tileReservation, room);
		}
	}

	private void placeCookingStation(MapGenContext map, MapRoom room)
	{
		// Unlike the chest, this returns without placing anything when the roll is true. Otherwise
		// a north-wall request for the station is built, and the result of tryPlace is ignored.
		if(Utils.roll(3))
		{
			return;
		}

		ArrayList<PlacementRequest> placements = PlacementRequest.north(new PlaceableFeature(Feature.get("cooking_station_north")), 1);
		FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
	}

	private void placeChest(MapGenContext map, MapRoom mapRoom)
	{
		// Rooms wider than 8 tiles pass 3 to Utils.roll instead of 6. For example, width 10 uses
		// 3, while width 8 keeps 6. The chest is skipped when the roll is false.
		int rollSize = 6;
		if (mapRoom.size.width > 8)
			rollSize = 3;
		
		if (!Utils.roll(rollSize))
			return;
		
		// The chest feature and its loot key are given as separate strings, and the chest targets
		// the room centre.
		PlacementRequest.placeLootableFeature("chest_1_north", "chest_t1")
			.atLocation(PlacementLocation.Center)
			.applyTo(map.tileReservation, mapRoom);
	}

	private void placeBarrels(MapGenContext map, MapRoom mapRoom)
	{
		// Four to eight barrel attempts are made. Each attempt builds fresh requests on all four
		// walls, so a new, possibly broken barrel is drawn each time. A failed try is skipped, not
		// retried.
		int barrels = Utils.randInt(4, 8);
		for(int x = 0; x < barrels; x++)
		{
			ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel("gremlin_barrel"));
			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		}
	}

	private void placeCrates(MapGenContext map, MapRoom mapRoom)
	{
		int crates = 0;

		// The six-crate block is tried once at the centre, and it adds 6 to the count only if it
		// fits.
		Crates6_Placeable_FeaturePattern crates6 = new Crates6_Placeable_FeaturePattern("gremlin_crate");
		ArrayList<PlacementRequest> placements = PlacementRequest.center(crates6);
		boolean success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		if(success)
		{
			crates += 6;
		}

		// Next, one to three three-crate sets are tried with the same request list, stopping at
		// the first failure. For example, if the block fits, sets is 3 and the second set fails,
		// crates ends at 6 + 3 = 9.
		int sets = Utils.randInt(1, 3);

		Crates3_Placeable_FeaturePattern crates3 = new Crates3_Placeable_FeaturePattern("gremlin_crate");
		placements = PlacementRequest.center(crates3);
		for(int x = 0; x < sets; x++)
		{
			success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			if(!success)
			{
				break;
			}
			crates += 3;
		}

		// Only when neither the block nor any set fits are 1 to 3 single crates tried, each
		// requested with PlacementBuffer.None. For example, if the block fails and the first set
		// fails, crates stays 0 and this branch runs.
		if(crates == 0)
		{
			int randomCrates = Utils.randInt(1, 3);
			for(int x = 0; x < randomCrates; x++)
			{
				placements = PlacementRequest.center(MapUtil.getPossiblyBrokenCrate("gremlin_crate"), PlacementBuffer.None);
				FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			}
		}
	}
}
