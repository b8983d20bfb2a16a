/*
 * Decorates a 28×16 crossing room with only a jagged wall inset around its edges; the floor and
 * feature steps do nothing, so the room is otherwise bare.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.JaggedInsetSelector;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class SanctumIntersection1 extends RoomDecorator {

	private static final long serialVersionUID = -5083559219771342190L;

	public SanctumIntersection1() {
		super("sanctum_intersection1");
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(28, 16);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		addFloors(map, room);
		addWalls(map, room);
		addFeatures(map, room);
	}
	
	private void addFloors(MapGenContext map, MapRoom room) {
		//empty floor
	}
	
	private void addWalls(MapGenContext map, MapRoom room) {
		MapArea roomArea = room.mapArea();
		// The selector picks the jagged border band of the room area and turns those tiles into
		// wall.
		new JaggedInsetSelector(2, 2, 0.30, true)
			.over(roomArea)
			.select(map, roomArea)
			.setAsWall(map);
		
		// An empty wall list adds no fixed wall blocks.
		int[][] walls = new int[0][];
		map.addRoomWallsSafe(room, walls);
	}
	
	
	
	private void addFeatures(MapGenContext map, MapRoom room) {
	}
}
