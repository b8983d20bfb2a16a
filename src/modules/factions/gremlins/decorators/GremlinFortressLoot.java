package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.ArrayList;

/**
 * Loot room within the gremlin fortress: one oversized gold pile with an orb
 * and 2-3 regular gold piles. The key to it is dropped by the boss.
 */
public class GremlinFortressLoot extends RoomDecorator
{
	

	private static final long serialVersionUID = 1531630246804298026L;

	public MapSize getPreferredSize() {return new MapSize(13,13);}

	public GremlinFortressLoot()
	{
		super("gremlin_fortress_loot");
		// No random enemies are spawned here; only the piles are placed.
		allowEnemySpawns = false;
	}
	
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Keeps the 2 tiles in front of the door free before the piles are placed.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);	

		MapGenUtil.insetWalls(map, room);
		
		//place the orb pile
		PlacementRequest.placeLootableFeature("gold_pile_with_orb", "gold_pile_with_orb")
		.withAreaRestriction(room.mapArea())
		.withPadding(1)
		.applyTo(map.tileReservation, room);
		
		
		//place the gold piles
		ArrayList<String> piles = new ArrayList<String>();
		// Each name is listed twice, so even if randomItems picks distinct entries, the same pile
		// look can still come up twice in the 2 to 3 picks.
		piles.add("gold_pile_01");
		piles.add("gold_pile_01");
		piles.add("gold_pile_02");
		piles.add("gold_pile_02");
		piles.add("gold_pile_03");
		piles.add("gold_pile_03");
		
		ArrayList<String> selectedGoldPiles = Utils.randomItems(piles, Utils.randInt(2, 3));
		for(String goldPile:selectedGoldPiles)
			PlacementRequest.placeLootableFeature(goldPile, "gold_pile")
			.withAreaRestriction(room.mapArea())
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		
		
	}
}
