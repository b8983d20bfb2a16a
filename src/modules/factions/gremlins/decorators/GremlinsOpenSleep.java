/*
 * Decorates an open area of 7–9 by 7–9, with avoidDoors set, with a batch of haybeds placed from
 * the centre. The count arguments passed to placeMany are 3 and 6.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinsOpenSleep extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenSleep()
	{
		super("gremlins_open_sleep");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		int width = Utils.randInt(7, 9);
		int height = Utils.randInt(7, 9);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		// The request asks for one tile of padding on the east and south sides only, leaving north
		// and west unpadded.
		PlacementRequest.placeFeature("gremlin_haybed").atLocation(PlacementLocation.Center).placeMany(3, 6).withEastPadding(1).withSouthPadding(1).applyTo(map.tileReservation, room);
	}
}
