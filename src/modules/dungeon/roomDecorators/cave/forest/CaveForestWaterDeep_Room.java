/*
 * Builds a deep-water cave-forest room. It asks for a larger size, carves a lake inside the room's
 * inner area, then seeds cave wyrms on tiles at the water's edge and may add a crystal. The lake
 * has to be made before edge spots are collected, because getWaterEdgeSpots is given the same
 * waterFloorId the lake was built with.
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
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class CaveForestWaterDeep_Room extends RoomDecorator {
	private static final long serialVersionUID = 1282348222400972740L;

	public CaveForestWaterDeep_Room() {
		super("cave_forest_water_deep");
		caveEdges = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Width and height are drawn separately, so the shape varies, e.g. 18 wide by 13 high.
		int width = Utils.randInt(16, 20);
		int height = Utils.randInt(12, 18);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		// The room area is shrunk by 1 and then trimmed by one more tile in width and height; if
		// shrink yields 14x10, the lake area becomes 13x9.
		MapArea centerArea = roomArea.shrink(1);
		centerArea.size.width--;
		centerArea.size.height--;
		byte waterFloorId = 10;
		MapUtil.makeLake(map, centerArea, waterFloorId);

		// A 0.03 roll ends decoration with a bare lake.
		if (Utils.roll(0.03)) {
			return;
		}

		ArrayList<MapPosition> waterEdgeSpots = MapUtil.getWaterEdgeSpots(map, roomArea, waterFloorId);
		// With fewer than 10 edge tiles nothing more is placed, and that includes the crystal.
		if (waterEdgeSpots.size() < 10) {
			return;
		}

		// The count starts at randInt(2, 4). A 0.03 roll adds another randInt(2, 4), e.g. 3 + 2 =
		// 5. Otherwise a 0.06 roll replaces it with randInt(1, 2).
		int wyrms = Utils.randInt(2, 4);
		if (Utils.roll(0.03)) {
			wyrms += Utils.randInt(2, 4);
		} else if (Utils.roll(0.06)) {
			wyrms = Utils.randInt(1, 2);
		}

		Monster caveWyrm = MonsterBank.instance.get("cave_wyrm");
		for (int x = 0; x < wyrms; ++x) {
			// Removing the spot keeps each wyrm on a distinct tile, and the null check ends the
			// loop once the list runs out.
			MapPosition spot = Utils.randomItemAndRemove(waterEdgeSpots);
			if (spot == null) {
				break;
			}
			MapUtil.reserveSurroundingArea(map, spot, 1, 1, 1);
			PlacedMonster placedMonster = new PlacedMonster(caveWyrm, room, roomArea, spot, true);
			room.monsters.add(placedMonster);
		}

		if (Utils.roll(0.05)) {
			PlacementRequest2.placeFeature("crystal")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		}
	}
}
