/*
 * Decorates a city-block room of 10–12 by 12–24 tiles. It keeps two tiles in front of the door
 * clear and insets the room walls. It then fills an inner rectangle with wall and insets the walls
 * around that rectangle.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class GremlinTheCityBlock extends RoomDecorator
{
	private static final long serialVersionUID = 8441837534622512247L;

	@Override
	public MapSize getPreferredSize()
	{
		// Width and height are drawn separately, so the block can be long and thin, for example 10
		// by 24.
		int width = Utils.randInt(10, 12);
		int height = Utils.randInt(12, 24);
		return new MapSize(width, height);
	}

	public GremlinTheCityBlock()
	{
		super("gremlin_thecity_block");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		
		MapGenUtil.insetWalls(map, room);
		
		// The wall block is the room area shrunk by 4, then moved one tile right and down, and
		// made one tile narrower and shorter.
		MapArea wallArea = room.mapArea().shrink(4);
		wallArea.position.x++;
		wallArea.position.y++;
		wallArea.size.width--;
		wallArea.size.height--;
		
		// Place some walls in the room.
		map.setWall(wallArea);
		
		// Inset the area around them.
		MapArea insetWallArea = wallArea.expand(1);
		wallArea.position.x--;
		wallArea.position.y--;
		wallArea.size.width++;
		wallArea.size.height++;
		// What gets inset here is insetWallArea, which is the block grown by one tile, so the ring
		// around the new walls is treated too.
		MapGenUtil.insetWalls(map, insetWallArea, false);
	}
}
