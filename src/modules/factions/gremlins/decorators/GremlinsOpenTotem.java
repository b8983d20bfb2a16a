/*
 * Decorates a single-tile open spot, with avoidDoors set, by placing one of two gremlin totems,
 * chosen at random, at the room's origin.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinsOpenTotem extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenTotem()
	{
		super("gremlins_open_totem");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		// Both bounds are 1, so the area is always 1 by 1 and the totem at 0,0 fills it.
		int width = Utils.randInt(1, 1);
		int height = Utils.randInt(1, 1);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		String totem = Utils.randomItem("gremlin_totem_01", "gremlin_totem_02");
		PlacementRequest.placeFeature(totem).atLocation(0, 0).applyTo(map.tileReservation, room);
	}
}
