/*
 * Shallow-water counterpart of the deep-water room. It has a smaller preferred size and the same
 * inset lake, and usually places one cave wyrm at the water's edge. Unlike the deep variant it
 * places no crystal and has a much higher chance of stopping after the lake.
 */
package modules.dungeon.roomDecorators.cave.forest;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class CaveForestWater_Room extends RoomDecorator {
	private static final long serialVersionUID = -6663188730683325623L;

	public CaveForestWater_Room() {
		super("cave_forest_water");
		caveEdges = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Separate width and height draws, each range two to four tiles smaller than the deep
		// variant's.
		int width = Utils.randInt(14, 18);
		int height = Utils.randInt(10, 16);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// The lake area is the room shrunk by 1, then narrowed and shortened by one tile more.
		MapArea centerArea = room.mapArea().shrink(1);
		centerArea.size.width--;
		centerArea.size.height--;
		byte waterFloorId = 10;
		MapUtil.makeLake(map, centerArea, waterFloorId);

		// A 0.3 roll leaves the lake without wyrms.
		if (Utils.roll(0.3)) {
			return;
		}

		MapArea roomArea = room.mapArea();
		ArrayList<MapPosition> waterEdgeSpots = MapUtil.getWaterEdgeSpots(map, roomArea, waterFloorId);
		// Fewer than 10 edge tiles also means no wyrms.
		if (waterEdgeSpots.size() < 10) {
			return;
		}

		// One wyrm by default. A 0.1 roll makes it two; failing that, a 0.03 roll makes it three.
		int wyrms = 1;
		if (Utils.roll(0.1)) {
			wyrms++;
		} else if (Utils.roll(0.03)) {
			wyrms += 2;
		}

		Monster caveWyrm = MonsterBank.instance.get("cave_wyrm");
		for (int x = 0; x < wyrms; ++x) {
			MapPosition spot = Utils.randomItemAndRemove(waterEdgeSpots);
			if (spot == null) {
				break;
			}
			// The area around each wyrm's tile is reserved before the monster is recorded on the
			// room.
			MapUtil.reserveSurroundingArea(map, spot, 1, 1, 1);
			PlacedMonster placedMonster = new PlacedMonster(caveWyrm, room, roomArea, spot, true);
			room.monsters.add(placedMonster);
		}
	}
}
