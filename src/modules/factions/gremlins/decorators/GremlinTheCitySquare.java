/*
 * Decorates a square of 12–16 by 12–16 tiles. It keeps two tiles in front of the door clear and
 * insets the walls. It then drops three to five random pits, all of one floor style, inside an
 * area one tile in from the room's edges.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class GremlinTheCitySquare extends RoomDecorator
{
	private static final long serialVersionUID = 2271321400169676392L;

	@Override
	public MapSize getPreferredSize()
	{
		// Each side is drawn on its own, so the room need not be square, for example 12 by 16.
		int width = Utils.randInt(12, 16);
		int height = Utils.randInt(12, 16);
		return new MapSize(width, height);
	}

	public GremlinTheCitySquare()
	{
		super("gremlin_thecity_square");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		
		MapGenUtil.insetWalls(map, room);
		
		// Place some pits in the room.
		MapArea pitArea = room.mapArea();
		// Moving the corner by one and cutting both sizes by two trims one tile from every edge.
		// For example, a 14 by 14 room gives a 12 by 12 area starting one tile in.
		pitArea.position.x++;
		pitArea.position.y++;
		pitArea.size.width -= 2;
		pitArea.size.height -= 2;
		
		byte caveGreenPit = 18;
		// Each of the 3 to 5 calls places one random pit inside pitArea, using the same style
		// value.
		int pitPlacements = Utils.randInt(3, 5);
		for(int x = 0; x < pitPlacements; x++)
		{
			MapUtil.placeRandomPit(map, pitArea, caveGreenPit);
		}
	}
}
