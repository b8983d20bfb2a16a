/*
 * Adds catacomb wall features along the top edge of randomly chosen rooms and hallways during map
 * generation. For each chosen area, a pass for three-tile-wide walls runs before a pass for
 * single-tile walls. Both passes reserve the tiles they fill in the shared tileReservation grid,
 * so the later pass and later areas skip those tiles. Candidate spots come from scanning the
 * area's edge. A spot is kept only if it is on the top row, the tiles above it are reserved as
 * wall, and it is spaced apart from earlier candidates.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceCatacombWallsMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 1777101398779338518L;

	public PlaceCatacombWallsMapEvent() {
		super("PlaceCatacombWalls");
	}
	
	/**
	 * Reads no parameters, so every copy it returns behaves the same.
	 */
	@Override
	public MapgenEvent create(Params params) {
		PlaceCatacombWallsMapEvent copy = new PlaceCatacombWallsMapEvent();
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		// Rooms and hallways are chosen separately with shares of 0.6 and 0.7. For each area the
		// wide pass runs first, so its three-tile walls claim space before single walls fill the
		// gaps.
		ArrayList<MapRoom> selectedRooms = Utils.randomItems(map.rooms, 0.6);
		for (MapRoom room : selectedRooms) {
			placeCatacombWalls_Wide(room, map);
			placeCatacombWalls(room, map);
		}
		
		ArrayList<MapRoom> selectedHallways = Utils.randomItems(map.hallways, 0.7);
		for (MapRoom room : selectedHallways) {
			placeCatacombWalls_Wide(room, map);
			placeCatacombWalls(room, map);
		}
	}
	
	private void placeCatacombWalls_Wide(MapRoom room, MapGenContext map) {
		ArrayList<MapPosition> wallSpots = getCatacombWallSpots_Wide(map, room.mapArea());
		double amount = 0;
		// Half the time the share is fixed at 0.5; otherwise it is drawn between 0.3 and 1.0. The
		// pick is then capped at five spots, so an area gets at most five wide walls.
		if (Utils.roll(0.5)) {
			amount = 0.5;
		} else {
			amount = Utils.randDouble(0.3, 1.0);
		}
		ArrayList<MapPosition> selectedWallSpots = Utils.randomItems(wallSpots, amount);
		if (selectedWallSpots.size() > 5) {
			selectedWallSpots = Utils.randomItems(selectedWallSpots, 5);
		}
		for (MapPosition wallSpot : selectedWallSpots) {
			// All three tiles from the spot rightward must be unreserved and unblocked. Reserving
			// them after placement keeps later spots, and the single-wall pass, from overlapping
			// this wall.
			if (map.tileReservation[wallSpot.x][wallSpot.y] != ReserveTileType.Reserved && map.tileReservation[wallSpot.x + 1][wallSpot.y] != ReserveTileType.Reserved && map.tileReservation[wallSpot.x + 2][wallSpot.y] != ReserveTileType.Reserved) {
				if (!map.isBlocked[wallSpot.x][wallSpot.y] && !map.isBlocked[wallSpot.x + 1][wallSpot.y] && !map.isBlocked[wallSpot.x + 2][wallSpot.y]) {
					PlaceableFeature placeableFeature = new PlaceableFeature(Feature.get("desertcrypt_catacombwall_3wide_01"));
					PlacedItem placed = new PlacedItem(placeableFeature, wallSpot.x, wallSpot.y);
					map.placedFeatures.add(placed);
					map.tileReservation[wallSpot.x][wallSpot.y] = ReserveTileType.Reserved;
					map.tileReservation[wallSpot.x + 1][wallSpot.y] = ReserveTileType.Reserved;
					map.tileReservation[wallSpot.x + 2][wallSpot.y] = ReserveTileType.Reserved;
				}
			}
		}
	}
	
	public ArrayList<MapPosition> getCatacombWallSpots_Wide(MapGenContext map, MapArea area) {
		int perimeter = area.size.getPerimeterLength();
		ArrayList<MapPosition> wallSpots = new ArrayList<>();
		if (area.size.width == 0 || area.size.height == 0) {
			return wallSpots;
		}

		if (perimeter <= 0) {
			return wallSpots;
		}
		// Walks edge indices 0 through perimeter+1 via MapUtil.countEdge, shifting each result
		// from area-relative to map coordinates.
		for (int x = 0; x <= perimeter + 1; x++) {
			MapPosition position = MapUtil.countEdge(area.size, x);

			position.x += area.position.x;
			position.y += area.position.y;

			// Because this starts true, any edge position off the top row is skipped. On the top
			// row a spot survives only when all three tiles directly above it, at x, x+1 and x+2,
			// are reserved as Wall.
			boolean touchesHallway = true;

			if(position.y == area.position.y) {
				touchesHallway = map.tileReservation[position.x][position.y - 1] != ReserveTileType.Wall;
				touchesHallway = touchesHallway || map.tileReservation[position.x + 1][position.y - 1] != ReserveTileType.Wall;
				touchesHallway = touchesHallway || map.tileReservation[position.x + 2][position.y - 1] != ReserveTileType.Wall;
			}

			if(touchesHallway) {
				continue;
			}

			boolean nearbyOtherSpot = false;
			
			// Rejects a spot within line distance 4 of an earlier one, or within 2 of the tile two
			// to the right of an earlier one, so three-wide walls don't crowd. A repeated position
			// is dropped because its distance is 0.
			for(MapPosition thisSpot : wallSpots) {
				if(thisSpot.lineDistanceTo(position) <= 4 || thisSpot.shift(2,0).lineDistanceTo(position) <= 2) {
					nearbyOtherSpot = true;
					break;
				}
			}
			if(!nearbyOtherSpot) {
				wallSpots.add(new MapPosition(position.x,position.y));
			}
		}
		return wallSpots;
	}
	
	/**
	 * Uses the same random share and five-spot cap as the wide pass, but places one-tile walls and
	 * checks only the spot's own tile.
	 */
	private void placeCatacombWalls(MapRoom room, MapGenContext map) {
		ArrayList<MapPosition> wallSpots = getCatacombWallSpots(map, room.mapArea());
		double amount = 0;
		if (Utils.roll(0.5)) {
			amount = 0.5;
		} else {
			amount = Utils.randDouble(0.3, 1.0);
		}
		ArrayList<MapPosition> selectedWallSpots = Utils.randomItems(wallSpots, amount);
		if (selectedWallSpots.size() > 5) {
			selectedWallSpots = Utils.randomItems(selectedWallSpots, 5);
		}
		for (MapPosition wallSpot : selectedWallSpots) {
			if (map.tileReservation[wallSpot.x][wallSpot.y] != ReserveTileType.Reserved) {
				if (!map.isBlocked[wallSpot.x][wallSpot.y]) {
					PlaceableFeature placeableFeature = new PlaceableFeature(Feature.get("desertcrypt_catacombwall_1wide_01"));
					PlacedItem placed = new PlacedItem(placeableFeature, wallSpot.x, wallSpot.y);
					map.placedFeatures.add(placed);
					map.tileReservation[wallSpot.x][wallSpot.y] = ReserveTileType.Reserved;
				}
			}
		}
	}
	
	public ArrayList<MapPosition> getCatacombWallSpots(MapGenContext map, MapArea area) {
		int perimeter = area.size.getPerimeterLength();
		ArrayList<MapPosition> wallSpots = new ArrayList<>();
		if (area.size.width == 0 || area.size.height == 0) {
			return wallSpots;
		}

		if (perimeter <= 0) {
			return wallSpots;
		}
		for (int x = 0; x <= perimeter + 1; x++) {
			MapPosition position = MapUtil.countEdge(area.size, x);

			position.x += area.position.x;
			position.y += area.position.y;

			boolean touchesHallway = true;

			// Only the single tile above must be reserved as Wall here, unlike the three tiles the
			// wide scan needs.
			if(position.y == area.position.y) {
				touchesHallway = map.tileReservation[position.x][position.y - 1] != ReserveTileType.Wall;
			}
			
			if(touchesHallway) {
				continue;
			}

			boolean nearbyOtherSpot = false;
			
			for(MapPosition thisSpot : wallSpots) {
				// Only the distance-4 rule applies, since these walls are one tile wide.
				if(thisSpot.lineDistanceTo(position) <= 4) {
					nearbyOtherSpot = true;
					break;
				}
			}
			if(!nearbyOtherSpot) {
				wallSpots.add(new MapPosition(position.x,position.y));
			}
		}
		return wallSpots;
	}
}
