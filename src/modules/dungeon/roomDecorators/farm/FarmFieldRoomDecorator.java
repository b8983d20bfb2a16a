package modules.dungeon.roomDecorators.farm;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.List;

/**
 * Outdoor crop field: tilled soil inside a fence along the room's edge, planted with one crop on
 * every other row so the rows between stay walkable. The gate at the room's door position is
 * left open.
 */
public abstract class FarmFieldRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = -5565782129448119415L;

	private static final String SOIL_FLOOR_KEY = "grass_dirt";

	private final String cropKey;

	public FarmFieldRoomDecorator(String key, String cropKey) {
		super(key);
		this.cropKey = cropKey;
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(Utils.randInt(8, 12), Utils.randInt(6, 9));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea area = room.mapArea();

		// soil inside the fence
		MapArea soil = area.shrink(1);
		byte soilId = FloorTextureBank.instance.get(SOIL_FLOOR_KEY).id;
		map.setFloorStyle(soil.x1(), soil.y1(), soil.size.width, soil.size.height, soilId);

		// The tile just inside the gate stays free; clamping the gate into the soil area gives it.
		MapPosition gateEntry = null;
		if (room.doorPosition != null) {
			int xGate = room.doorPosition.x - area.x1();
			int yGate = room.doorPosition.y - area.y1();
			gateEntry = new MapPosition(
					Math.min(Math.max(xGate, 1), room.size.width - 2),
					Math.min(Math.max(yGate, 1), room.size.height - 2));
		}

		// crops on rows 1, 3, 5... inside the fence, about one tile in ten left empty
		for (int y = 1; y < room.size.height - 1; y += 2) {
			for (int x = 1; x < room.size.width - 1; x++) {
				if (gateEntry != null && gateEntry.x == x && gateEntry.y == y) {
					continue;
				}
				if (Utils.roll(0.1)) {
					continue;
				}
				MapUtil.place(cropKey, x, y, map, room);
			}
		}

		// fence along the edge, except at the gate
		List<MapPosition> fences = area.getPerimeter().positions;
		if (room.doorPosition != null) {
			fences.remove(room.doorPosition);
		}
		MapUtil.fenceInArea(fences, fences, map, room);
	}
}
