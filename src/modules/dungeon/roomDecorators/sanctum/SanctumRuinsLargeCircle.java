/*
 * Carves a round chamber out of the room. It first keeps two tiles in front of the door reserved,
 * then walls a jagged border over the room area, then walls a filled circle around the room
 * centre. Sometimes a plus shape is cut out of the circle first, so parts of it stay open.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.TileSet;
import dot.mapgen3.tileset.mapselector.CircleFillSelector;
import dot.mapgen3.tileset.mapselector.JaggedInsetLegacySelector;
import dot.mapgen3.tileset.mapselector.PlusWallSelector;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class SanctumRuinsLargeCircle extends RoomDecorator {

	private static final long serialVersionUID = 5050707264235021709L;

	public SanctumRuinsLargeCircle() {
		super("sanctum_ruins_large_circle");
	}

	@Override
	public MapSize getPreferredSize() {
		// Width is drawn from 14 to 18, while height is always 18 because both bounds of the
		// second draw are equal.
		int width = Utils.randInt(14, 18);
		int height = Utils.randInt(18, 18);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		

		// --- Reserve 2 tiles in front of the door
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserve2TilesInFrontOfDoor(map, room.mapArea());

		

		TileSet edge = new JaggedInsetLegacySelector(12, 0.1, true).over(room.mapArea()).select(map, room.mapArea());

		edge.setAsWall(map);

		CircleFillSelector roundBrush = new CircleFillSelector(6);
		PlusWallSelector plusBrush = new PlusWallSelector(6, 2);

		MapPosition center = room.getCenterMapPosition();
		MapArea area = room.mapArea();
		TileSet shapeSelection = roundBrush.at(center.x, center.y).select(map, area);
		// Utils.roll(0.25) gates the cut-out, so in about one room in four the plus-shape tiles
		// are removed from the circle selection before it becomes wall.
		if(Utils.roll(0.25))
		{
			TileSet cutOutSelection = plusBrush.at(center.x, center.y).select(map, area);
			shapeSelection.removeAll(cutOutSelection);
		}
		shapeSelection.setAsWall(map);
	}
}
