/*
 * Decorates a fixed 14 by 14 village room. It keeps two tiles before the door clear and insets the
 * walls. It puts a bonfire at the exact centre with two tiles of padding, then places five to
 * seven gremlin huts.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinTheCityVillage extends RoomDecorator
{
	private static final long serialVersionUID = -9088556664540206494L;

	@Override
	public MapSize getPreferredSize()
	{
		// Both bounds are 14, so the size never varies.
		int width = Utils.randInt(14, 14);
		int height = Utils.randInt(14, 14);
		return new MapSize(width, height);
	}

	public GremlinTheCityVillage()
	{
		super("gremlin_thecity_village");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		
		MapGenUtil.insetWalls(map, room);
		
		// The bonfire is requested before the huts, so its padded space is already in the
		// reservation grid when the huts are placed.
		PlacementRequest.placeFeature("bonfire").atLocation(PlacementLocation.ExactCenter).withPadding(2).applyTo(map.tileReservation, room);
		
		int huts = Utils.randInt(5, 7);
		for(int x = 0; x < huts; x++)
		{
			String gremlinHut = Utils.randomItem("gremlin_hut_1", "gremlin_hut_2");
			// Huts go through placeMonster rather than placeFeature. Each hut picks one of two
			// keys and asks for one tile of padding.
			PlacementRequest.placeMonster(gremlinHut).withPadding(1).applyTo(map.tileReservation, room);
		}
	}
}
