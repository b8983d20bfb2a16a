/*
 * Decorates an open area of 4–6 by 4–6, with avoidDoors set, with a gremlin spit at 1,1 and up to
 * four stools around it. Each stool depends on its own coin flip.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinsOpenSpit extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenSpit()
	{
		super("gremlins_open_spit");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		int width = Utils.randInt(4, 6);
		int height = Utils.randInt(4, 6);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		// stool starts as null and is reused for each random key pick.
		String stool = null;

		PlacementRequest.placeFeature("gremlin_spit").atLocation(1, 1).applyTo(map.tileReservation, room);
		// Each stool is an independent coin flip; stools go at 2,2, then 0,1, then x 1 or 2 at y
		// 2 (x 1 when 2,2 is taken).
		boolean firstStool = Utils.randBoolean();
		// The flip is kept in a variable because the third stool reads it again to choose its x.
		if(firstStool)
		{
			stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(2, 2).applyTo(map.tileReservation, room);
		}
		if(Utils.randBoolean())
		{
			stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(0, 1).applyTo(map.tileReservation, room);
		}
		if(Utils.randBoolean())
		{
			stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(firstStool ? 1 : Utils.randInt(1, 2), 2).applyTo(map.tileReservation, room);
		}
		if(Utils.randBoolean())
		{
			// The fourth stool sits at y 0 with x 1 or 2, and it always uses gremlin_stool_01
			// rather than a random pick.
			PlacementRequest.placeFeature("gremlin_stool_01").atLocation(Utils.randInt(1, 2), 0).applyTo(map.tileReservation, room);
		}
	}
}
