/*
 * Places light posts on outdoor ground around a city map's rooms. _execute builds a validity grid
 * with getValidTiles, asks MapUtil for grid-spaced candidate positions, keeps a random subset, and
 * creates a light_post feature entity at each one. Each post goes into placedEntities, and its
 * tile is marked both occupied and reserved in the shared MapGenContext grids.
 */
package modules.dungeon.mapEvents.city;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class AddCityLightPostsMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -8051790660725698339L;


	public AddCityLightPostsMapEvent() {
		super("add_city_light_posts");
	}

	@Override
	public MapgenEvent create(Params params) {
		AddCityLightPostsMapEvent mapgenEvent = new AddCityLightPostsMapEvent();
		return mapgenEvent;
	}	

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		boolean[][] validTiles = getValidTiles(map);
		
		// Candidates come only from tiles left true by getValidTiles.
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 16, 10);
		ArrayList<MapPosition> goodPositions = Utils.randomItems(positions, 0.7);
		Feature feature = Feature.get("light_post");
		for(MapPosition position : goodPositions) {
			Entity conduit = service.entityCreationService.feature(feature, position);
			map.placedEntities.add(new PlacedEntity(conduit, position.x, position.y));
			// getValidTiles rejects any tile with a nonzero reservation, so reserving the post's
			// tile keeps a later pass of it from choosing the same spot.
			map.isOccupied[position.x][position.y] = true;
			map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
		}
	}

	/**
	 * Get a boolean matrix signifying valid locations for city light posts
	 * 
	 * Map always has a one tile padding around it. No need to check if out of bounds
	 */
	private boolean[][] getValidTiles(MapGenContext map) {
		// Starts all false. Only tiles inside an expanded room rectangle become true, and the
		// second pass only clears tiles.
		boolean[][] validTiles = new boolean[map.width][map.height];
		
		// Only accept tiles near rooms.
		ArrayList<MapRoom> rooms = map.rooms;
		for (MapRoom room : rooms) {
			// Each room's area is grown by 6 through expand and clamped to the map. x2 and y2 act
			// as exclusive bounds.
			MapArea roomArea = room.mapArea().expand(6);
			int x1 = Math.max(0, roomArea.x1());
			int x2 = Math.min(map.width, roomArea.x2());
			int y1 = Math.max(0, roomArea.y1());
			int y2 = Math.min(map.height, roomArea.y2());
			
			for (int x = x1; x < x2; x++) {
				for (int y = y1; y < y2; y++) {
					validTiles[x][y] = true;
				}
			}
		}
		
		boolean[][] bl = map.isBlocked;
		byte[][] tr = map.tileReservation;
		// A tile survives only if it is unblocked, outdoors and unreserved, and none of its eight
		// neighbours is blocked or has a reservation of 2 or more.
		for(int x = 1; x < map.width - 1; x++) {
			for(int y = 1; y < map.height - 1; y++) {
				if(bl[x][y]) {
					validTiles[x][y] = false; // block tile can't be valid
					continue;
				}
				
				if(map.isIndoors[x][y]) {
					validTiles[x][y] = false;
					continue;
				}
				
				// The tile itself must have reservation 0, while neighbours are rejected only at 2
				// or more, so a neighbour reserved as 1 is still allowed.
				if(tr[x][y] != 0) {
					validTiles[x][y] = false;
					continue;
				}
				
				if(bl[x-1][y-1] || bl[x][y-1] || bl[x+1][y-1]) {
					validTiles[x][y] = false;
					continue;
				}
				
				if(bl[x-1][y] || bl[x+1][y]) {
					validTiles[x][y] = false;
					continue;
				}
				
				if(bl[x-1][y+1] || bl[x][y+1] || bl[x+1][y+1]) {
					validTiles[x][y] = false;
					continue;
				}
				
				// Ensure that nothing is in the surrounding tiles
				if(tr[x-1][y-1] >= 2 || tr[x][y-1] >= 2 || tr[x+1][y-1] >= 2) {
					validTiles[x][y] = false;
					continue;
				}
				
				if(tr[x-1][y] >= 2 || tr[x+1][y] >= 2) {
					validTiles[x][y] = false;
					continue;
				}
				
				if(tr[x-1][y+1] >= 2 || tr[x][y+1] >= 2 || tr[x+1][y+1] >= 2) {
					validTiles[x][y] = false;
					continue;
				}
			}
		}
		
		return validTiles;
	}
}
