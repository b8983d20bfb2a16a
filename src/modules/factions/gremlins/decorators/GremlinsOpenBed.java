/*
 * Decorates a single-tile open spot, with avoidDoors set, by placing one gremlin haybed at the
 * room's origin.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinsOpenBed extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenBed()
	{
		super("gremlins_open_bed");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		// Both bounds are 1, so the area is always 1 by 1 and the bed's position 0,0 is the only
		// tile.
		int width = Utils.randInt(1, 1);
		int height = Utils.randInt(1, 1);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		PlacementRequest.placeFeature("gremlin_haybed").atLocation(0, 0).applyTo(map.tileReservation, room);
	}
}
