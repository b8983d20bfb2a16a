/*
 * Decorates a fixed 3 by 3 open area, with avoidDoors set, with a single gremlin well at the exact
 * centre.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class GremlinsOpenWell extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenWell()
	{
		super("gremlins_open_well");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		// The size is a constant rather than a random draw, so every well area is 3 by 3.
		return new MapSize(3, 3);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		PlacementRequest.placeFeature("gremlin_well").atLocation(PlacementLocation.ExactCenter).applyTo(map.tileReservation, room);
	}
}
