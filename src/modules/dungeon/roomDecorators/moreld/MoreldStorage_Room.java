/*
 * Fills a storage room. After walkways, it may place a workbench on the north side, then a crate
 * pattern at the center, then 6 to 10 lootable barrels. Each item goes to
 * FeaturePlacement.tryPlace as a list of candidate requests plus a number: 4 for the crate pattern
 * and 1 for the others. All of them share map.tileReservation, so call order decides which item
 * gets space first.
 */
package modules.dungeon.roomDecorators.moreld;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.MoreldCrates1_Placeable_FeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class MoreldStorage_Room extends RoomDecorator
{
	private static final long serialVersionUID = -3589335071764072702L;

	public MoreldStorage_Room()
	{
		super("MoreldStorage");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// The workbench, then crates, then barrels, so the barrels take whatever space the larger
		// pieces leave.
		this.placeWorkbench(map, room);
		this.placeCrates(map, room);
		this.placeBarrels(map, room);
	}

	private void placeWorkbench(MapGenContext map, MapRoom room)
	{
		// When Utils.roll(2) is true the method returns at once and the room gets no workbench.
		if (Utils.roll(2))
		{
			return;
		}

		// The workbench is only offered north-side candidates, so if none fits it is simply
		// absent.
		ArrayList<PlacementRequest> placements = PlacementRequest.north(new PlaceableFeature(Feature.get("workbench_station_north")), 1);
		FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
	}

	private void placeBarrels(MapGenContext map, MapRoom mapRoom) 
	{
		// The barrel count comes from Utils.randInt(6, 10). Each loop pass builds a fresh request
		// list on all four sides with the "moreldbarrel1" loot table, and a failed pass is not
		// repeated, so a full room can end up with fewer barrels.
		int barrels = Utils.randInt(6, 10);
			for (int x = 0 ; x < barrels ;x++)
			{
				ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(new PlaceableFeature(Feature.get("barrel"), LootTableBank.instance.get("moreldbarrel1")));
				FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);

			}       	           
	}

	private void placeCrates(MapGenContext map, MapRoom mapRoom)
	{
		int crates = 0;
		MoreldCrates1_Placeable_FeaturePattern MoreldCrates1 = new MoreldCrates1_Placeable_FeaturePattern();

		// The whole MoreldCrates1 pattern is offered as one placeable at the center, rather than
		// crate by crate.
		ArrayList<PlacementRequest> placements = PlacementRequest.center(MoreldCrates1);
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 4);
	}
}
