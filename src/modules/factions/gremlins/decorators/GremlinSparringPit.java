/*
 * Builds a sparring pit in a room requested at a fixed 21x21 with enemy spawns turned off. Two
 * concentric water rings are drawn around the centre, each broken by the same three-wide band of
 * excluded columns or rows. Torches are set around a smaller circle, and two brutes are placed
 * inside and limited to the box those torch points span. Walls are inset only after everything
 * else is placed.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class GremlinSparringPit extends RoomDecorator {

	private static final long serialVersionUID = 7156971268290273845L;
	/**
	 * Sets both the preferred size and the centre offset in _apply. The centre comes from this
	 * value, not from the room's actual size, so it lands on the room's centre only when the room
	 * gets the requested 21 tiles.
	 */
	final int size = 21;
	final int pathSize = 1;

	

	public GremlinSparringPit() {		
		super("gremlin_sparring_pit");
		// Turns off the inherited enemy-spawn flag; the brutes below are placed by this decorator
		// itself.
		this.allowEnemySpawns = false;
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(size,size);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea() );

		// size / 2 is 10, so the centre is ten tiles right of and below the room's top-left tile
		// in map coordinates; with x1 = 5, center_x is 15.
		int center_x = room.mapArea().x1() + size / 2;
		int center_y = room.mapArea().y1() + size / 2;

		/* Leave a gap in the water rings, either horizontally or vertically. */
		int[] exclude_x = null;
		int[] exclude_y = null;
		// A roll of 1 to 3 excludes columns center_x-1 to center_x+1 (14 to 16 in the example),
		// cutting gaps at the top and bottom of each ring. A roll of 4 to 6 excludes the matching
		// three rows instead, cutting gaps on the left and right. Only one of the two arrays is
		// set.
		int d6 = Utils.randInt(1,6);
		if (d6 <= 3)
			exclude_x = new int[]{center_x - 1, center_x + 1};
		else
			exclude_y = new int[]{center_y - 1, center_y + 1};

		placeWaterForCircle(map, new Circle(8, 1),  center_x, center_y, exclude_x, exclude_y);
		placeWaterForCircle(map, new Circle(7, 1),  center_x, center_y, exclude_x, exclude_y);


		/* Place torches in the corners and keep track of the area we did this 
		 * with so we can have the brutes wander around this area.
		*/
		Circle torchCircle = new Circle(5, 45, 90);

		boolean firstTorch = true;
		int min_x = 0;
		int min_y = 0;
		int max_x = 0;
		int max_y = 0;
		for (MapPosition torchPos : torchCircle.circle) {
			// Torch points are offset by size/2 only, so translated_x and translated_y are
			// room-local; the room origin is added later, when the brute area is built.
			int translated_x = torchPos.x + size/2;
			int translated_y = torchPos.y + size/2;			
			GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", translated_x, translated_y, 2, 2);
			// The first torch sets all four bounds and each later point can only widen them. The
			// bounds use the requested points, not wherever the inexact placement finally puts
			// each torch.
			if (firstTorch) {
				firstTorch = false;
				min_x = translated_x;
				min_y = translated_y;
				max_x = translated_x;
				max_y = translated_y;
			}
			else {
				if (translated_x < min_x)
					min_x = translated_x;
				if (translated_y < min_y)
					min_y = translated_y;
				if (translated_x > max_x)
					max_x = translated_x;
				if (translated_y > max_y)
					max_y = translated_y;
			}
		}

		final int map_x = min_x + room.mapArea().x1();
		final int map_y = min_y + room.mapArea().y1();
		// Converting back to map coordinates, the width is max - min + 1, so local bounds 6 and 14
		// give a nine-tile span starting at x1 + 6.
		final int map_width = max_x + room.mapArea().x1() - map_x + 1;
		final int map_height = max_y + room.mapArea().y1() - map_y + 1;
		MapArea brutesArea = new MapArea(map_x, map_y, map_width, map_height);
		// Both brutes use the same area as their placement limit and their wander area.
		for (int i = 0; i < 2; i++)
			PlacementRequest.placeCreature("gremlin_brute")
				.withAreaRestriction(brutesArea)
				.withWanderArea(brutesArea)
				.applyTo(map, room);

	
		MapGenUtil.insetWalls(map, room);
			 
	}

	private void placeWaterForCircle(MapGenContext map, Circle circle, int center_x, int center_y, int[] exclude_x, int[] exclude_y) {
		for (MapPosition torchPos : circle.circle) {
			int translated_x = center_x + torchPos.x;
			int translated_y = center_y + torchPos.y;
			// A point is skipped when it falls inside whichever exclusion range is non-null; both
			// ends of each range are included.
			if (
				   (exclude_x != null && translated_x >= exclude_x[0] && translated_x <= exclude_x[1])
				|| (exclude_y != null && translated_y >= exclude_y[0] && translated_y <= exclude_y[1])
				)
				continue;
			// Places a single 1x1 tile of type 10 at the translated map position.
			MapUtil.placeTile(map, translated_x, translated_y, 1, 1, (byte) 10, true);
		}
	}

}
