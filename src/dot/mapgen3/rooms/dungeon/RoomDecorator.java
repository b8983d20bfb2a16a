/*
 * Base for keyed room decorators. A subclass supplies _apply, and apply runs it with the room's
 * decoratorParams. When enemy spawns are disallowed, apply then marks every tile of the room
 * occupied. Protected helpers let subclasses change reservations in an area given relative to the
 * room's corner, place a lootable feature on a random edge, and place up to a set number of
 * candidates from a list. A decorator has no preferred size by default, and
 * getPreferredSizeOrDefault turns that into 8 by 8.
 */
package dot.mapgen3.rooms.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class RoomDecorator implements Serializable{
	private static final long serialVersionUID = 2484345096927081588L;
	public String key;
	public boolean avoidDoors;
	public boolean useOldRoomReservation;
	public boolean hasMainDownStairs;
	public boolean hasMainUpStairs;
	public boolean caveEdges;
	public boolean allowEnemySpawns;
	public boolean allowTraps;

	/**
	 * The key is lowercased, so a null key throws here. avoidDoors and useOldRoomReservation are
	 * left at Java's default of false.
	 */
	public RoomDecorator(String key) {
		this.key = key.toLowerCase();
		this.allowEnemySpawns = true;
		this.caveEdges = false;
		this.hasMainDownStairs = false;
		this.hasMainUpStairs = false;
		this.allowTraps = true;
	}

	public abstract void _apply(MapGenContext map, MapRoom placedRoom, Params params);
	public void apply(MapGenContext map, MapRoom placedRoom) {
		this._apply(map, placedRoom, placedRoom.decoratorParams);
		// This runs after _apply, so the decorator still places its own features first. Tiles are
		// counted from position, so a 3 by 2 room at (10, 4) marks x 10 to 12 and y 4 to 5.
		if(!allowEnemySpawns){
			for (int x = 0; x < placedRoom.size.width; x++) {
				for (int y = 0; y < placedRoom.size.height; y++) {
					final int xCo = (int) placedRoom.position.x + x;
					final int yCo = (int) placedRoom.position.y + y;
					map.isOccupied[xCo][yCo] = true;
				}
			}
		}
	}

	/**
	 * The area is relative to the room's top-left corner and its x2 and y2 bounds are exclusive.
	 * In a room at (10, 4), an area from (1, 1) to (3, 3) touches map tiles 11 to 12 and 5 to 6.
	 * Only the reservation grid changes, and tiles that are already reserved keep their type.
	 */
	protected void tryAddWalls(MapGenContext map, MapRoom room, MapArea area) {
		byte[][] tileReservation = map.tileReservation;
		boolean[][] isBlocked = map.isBlocked;
		byte[][] floorStyle = map.floorStyle;
		boolean[][] isIndoors = map.isIndoors;
		int xRoom = (int) room.x1();
		int yRoom = (int) room.y1();
		for (int x = area.x1(); x<area.x2(); x++) {
			int xCo = xRoom+x;
			for (int y = area.y1(); y<area.y2(); y++) {
				int yCo = yRoom+y;

				// unreserved tiles become walls (3)
				if (tileReservation[xCo][yCo] == ReserveTileType.None) {
					tileReservation[xCo][yCo] = ReserveTileType.Wall;
				}
			}
		}
	}

	/**
	 * Uses the same relative, exclusive area as tryAddWalls. Beyond the reservation, each wall
	 * tile also becomes unblocked and outdoors and takes the map's default floor id. Tiles that
	 * are not walls are left unchanged.
	 */
	protected void removeWalls(MapGenContext map, MapRoom room, MapArea area) {
		byte[][] tileReservation = map.tileReservation;
		boolean[][] isBlocked = map.isBlocked;
		byte[][] floorStyle = map.floorStyle;
		boolean[][] isIndoors = map.isIndoors;

		int xRoom = (int) room.x1();
		int yRoom = (int) room.y1();
		for (int x = area.x1(); x < area.x2(); x++) {
			int xCo = xRoom + x;
			for (int y = area.y1(); y < area.y2(); y++) {
				int yCo = yRoom + y;

				// wall tiles (3) are turned into open floor (2)
				if (tileReservation[xCo][yCo] == ReserveTileType.Wall) {
					tileReservation[xCo][yCo] = ReserveTileType.Reserved;
					isBlocked[xCo][yCo] = false;
					isIndoors[xCo][yCo] = false;
					floorStyle[xCo][yCo] = map.defaultFloor.id;
				}
			}
		}

	}

	/**
	 * This overload takes absolute positions and hands the work to the map context.
	 */
	protected void tryAddWalls(MapGenContext map, MapRoom room, ArrayList<MapPosition> wallTiles) {
		map.tryAddWalls(room, wallTiles);
	}

	/**
	 * Builds one lootable request per wall, each padded one tile toward the room's interior, and
	 * the batch places one of them.
	 */
	protected void addNorthEastWestSouth(MapGenContext map, MapRoom room, String feature, String loot) {
		PlacementRequest north = PlacementRequest.placeLootableFeature(feature, loot).atLocation(PlacementLocation.NorthEdge).withSouthPadding(1);
		PlacementRequest east = PlacementRequest.placeLootableFeature(feature, loot).atLocation(PlacementLocation.EastEdge).withWestPadding(1);
		PlacementRequest south = PlacementRequest.placeLootableFeature(feature, loot).atLocation(PlacementLocation.SouthEdge).withNorthPadding(1);
		PlacementRequest west = PlacementRequest.placeLootableFeature(feature, loot).atLocation(PlacementLocation.WestEdge).withEastPadding(1);

		PlacementBatch.placeRandomFeature()
				.addOption(north)
				.addOption(east)
				.addOption(west)
				.addOption(south)
				.applyTo(map.tileReservation, room);
	}

	/**
	 * Subclasses override this to give a size. The null returned here means the decorator has no
	 * preferred size.
	 */
	public MapSize getPreferredSize() {
		return null;
	}

	public boolean hasPreferredSize() {
		if (getPreferredSize() == null) {
			return false;
		}
		return true;
	}

	/**
	 * An override of getPreferredSize that computes its size will run twice on this path.
	 */
	public MapSize getPreferredSizeOrDefault() {
		if (hasPreferredSize()) {
			return getPreferredSize();
		}
		else {
			return new MapSize(8, 8);
		}
	}

	/**
	 * Candidates are removed from the caller's list as they are tried, including the ones that
	 * fail to place. The loop ends once amountToPlace succeed or once randomItemAndRemove returns
	 * null. For example, with 2 wanted and 4 candidates, if the first fails and the next two
	 * succeed, one candidate stays in the list. A count of zero or less returns before the list is
	 * touched.
	 */
	protected void tryPlaceAmount(MapGenContext map, MapRoom room, ArrayList<PlacementRequest> possiblePlacements, int amountToPlace){
		if(amountToPlace <=0){
			return;
		}
		int placed = 0;
		do {
			PlacementRequest selected = Utils.randomItemAndRemove(possiblePlacements);
			if (selected == null) {
				return;
			}
			boolean isSuccess = selected.applyTo(map.tileReservation, room);
			if (isSuccess) {
				placed++;
			}
		}while(placed<amountToPlace);
	}
}
