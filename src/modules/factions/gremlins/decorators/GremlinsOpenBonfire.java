/*
 * Decorates a fixed 6 by 6 open area, with avoidDoors set, with a bonfire at 2,2 and up to four
 * stools around it. Each stool is added on its own coin flip, so anywhere from zero to four
 * appear.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinsOpenBonfire extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenBonfire()
	{
		super("gremlins_open_bonfire");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		int width = Utils.randInt(6, 6);
		int height = Utils.randInt(6, 6);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		// The bonfire is requested first with one tile of padding, so the stools that follow are
		// placed against a reservation that already exists.
		PlacementRequest.placeFeature("bonfire").atLocation(2, 2).withPadding(1).applyTo(map.tileReservation, room);

		String stool = "";
		if(Utils.randBoolean())
		{
			stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			// The stools use 2 by 2 zones around the bonfire: x 4–5 here, x 0–1 next, then y 4–5,
			// then y 0–1. In each zone the other coordinate is 2–3.
			PlacementRequest.placeFeature(stool).atLocation(Utils.randInt(4, 5), Utils.randInt(2, 3)).applyTo(map.tileReservation, room);
		}
		if(Utils.randBoolean())
		{
			stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(Utils.randInt(0, 1), Utils.randInt(2, 3)).applyTo(map.tileReservation, room);
		}
		if(Utils.randBoolean())
		{
			stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(Utils.randInt(2, 3), Utils.randInt(4, 5)).applyTo(map.tileReservation, room);
		}
		if(Utils.randBoolean())
		{
			// This last stool always uses gremlin_stool_01 instead of a random pick.
			PlacementRequest.placeFeature("gremlin_stool_01").atLocation(Utils.randInt(2, 3), Utils.randInt(0, 1)).applyTo(map.tileReservation, room);
		}
	}
}
