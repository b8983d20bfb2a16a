/*
 * Buckets rooms into a grid of 80 by 80 tile regions, keyed by each room's centre, so nearby-room
 * queries scan only a few buckets. Each room records its bucket in cacheGroup. updateEntity and
 * removeRoom use that field to move or drop the room without searching. Queries return every room
 * in the overlapping buckets, unfiltered by exact distance.
 */
package dot.mapgen3;

import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class RoomSpatialCacheService<T extends MapRoom> {

	public int groupWidth = 80;
	public int groupHeight = 80;
	
	public MapRoomGroup<T>[][] groups;

	public RoomSpatialCacheService(int width, int height) {

		// One spare column and row beyond ceil. For example, width 200 gives ceil(2.5) = 3, so 4
		// columns.
		int arrayWidth = 1 + (int)Math.ceil(width / (double)groupWidth);
		int arrayHeight = 1 + (int)Math.ceil(height / (double)groupHeight);

		groups = new MapRoomGroup[arrayWidth][arrayHeight];
		
		for (int x=0; x<arrayWidth; x++) {
			for (int y=0; y<arrayHeight; y++) {
				groups[x][y] = new MapRoomGroup<T>();
			}
		}

	}
	
	public int tileToRegionX(int tileX) {
		// Same as floor(tileX / 80) for non-negative tiles: 79 gives 0 and 80 gives 1. Negative
		// tiles clamp to 0, but there is no upper clamp, so centres must lie within the size given
		// at construction.
		int region = (int) Math.ceil((tileX+0.1)/ (double)groupWidth) - 1;
		if (region < 0) region = 0;
		return region;
	}
	public int tileToRegionY(int tileY) {
		int region = (int) Math.ceil((tileY+0.1)/ (double)groupHeight) - 1;
		if (region < 0) region = 0;
		return region;
	}
	public MapRoomGroup<T> getRoomGroup(int tileX, int tileY) {
		int regionX = tileToRegionX(tileX);
		int regionY = tileToRegionY(tileY);
		return groups[regionX][regionY];
	}
	public void updateEntity(T entity) {

		MapRoomGroup<T> updatedRoomGroup = getRoomGroup((int)entity.getCenter().x, (int)entity.getCenter().y);
		MapRoomGroup oldRoomGroup = entity.cacheGroup;

		if (oldRoomGroup != null) {
			// Returns early when the room is still in the same bucket. A room with no bucket is
			// simply added.
			if (updatedRoomGroup == oldRoomGroup) return;
			oldRoomGroup.rooms.remove(entity);
		}

		entity.cacheGroup = updatedRoomGroup;
		updatedRoomGroup.rooms.add(entity);

	}
	public void removeRoom(MapRoom room) {
		if (room.cacheGroup != null) {
			room.cacheGroup.rooms.remove(room);
			room.cacheGroup = null;
		}
	}
	/**
	 * Ignores any existing cacheGroup, so use updateEntity for rooms already cached.
	 */
	public void addRoom(T entity) {
		MapRoomGroup<T> group = getRoomGroup((int)entity.getCenter().x, (int)entity.getCenter().y);

		entity.cacheGroup = group;
		group.rooms.add(entity);
	}
	public ArrayList<MapRoomGroup<T>> getRoomGroups(int tileX, int tileY, int tileWidth, int tileHeight) {
		return getRoomGroups(tileX, tileY, tileWidth, tileHeight, 0, 0);
	}
	public ArrayList<MapRoomGroup<T>> getRoomGroups(int tileX, int tileY, int tileWidth, int tileHeight, int paddingX, int paddingY) {

		// tileWidth and tileHeight act as a reach on both sides. For example, x=100 with width 30
		// spans floor(70/80)=0 to floor(130/80)=1 before padding and clamping.
		int regionStartX = -paddingX + (int)Math.floor((tileX-tileWidth) / (double)groupWidth);
		int regionStartY = -paddingY+ (int)Math.floor((tileY-tileHeight) / (double)groupHeight);
		int regionEndX = paddingX + (int)Math.floor((tileX+tileWidth) / (double)groupWidth);
		int regionEndY = paddingY + (int)Math.floor((tileY+tileHeight) / (double)groupHeight);

		if (regionStartX < 0) {
			regionStartX = 0;
		}
		if (regionStartY < 0) {
			regionStartY = 0;
		}
		if (regionEndX >= groups.length) {
			regionEndX = groups.length - 1;
		}
		if (regionEndY >= groups[0].length) {
			regionEndY = groups[0].length - 1;
		}
		
		ArrayList<MapRoomGroup<T>> groupList = new ArrayList<MapRoomGroup<T>>();
		for (int x=regionStartX; x<=regionEndX; x++) {
			for(int y=regionStartY; y<=regionEndY; y++) {
				groupList.add(groups[x][y]);
			}
		}
		
		return groupList;
		
	}
	/**
	 * Rebuilds the grid with the constructor's sizing and discards every existing bucket.
	 */
	public void initialize(int mapWidth, int mapHeight) {

		int regionsX = 1 + (int)Math.ceil(mapWidth / (double)groupWidth);
		int regionsY = 1 + (int)Math.ceil(mapHeight / (double)groupHeight);

		groups = new MapRoomGroup[regionsX][regionsY];
		
		for (int x=0; x<regionsX; x++) {
			for (int y=0; y<regionsY; y++) {
				groups[x][y] = new MapRoomGroup<T>();
			}
		}

	}
	public ArrayList<T> getRooms(ArrayList<MapRoomGroup<T>> groups) {
		ArrayList<T> rooms = new ArrayList<T>();
		for (MapRoomGroup<T> group : groups) {
			rooms.addAll(group.rooms);
		}
		return rooms;
	}
	public ArrayList<T> getNearbyRooms(MapPosition position, int searchRange) {
		ArrayList<MapRoomGroup<T>> regions = getRoomGroups(position.x, position.y, searchRange, searchRange);
		return getRooms(regions);
	}
	public ArrayList<T> getNearbyRooms(Vector2D position, int searchRange) {
		// Coordinates are truncated toward zero by the int cast.
		ArrayList<MapRoomGroup<T>> regions = getRoomGroups((int)position.x, (int)position.y, searchRange, searchRange);
		return getRooms(regions);
	}
}
