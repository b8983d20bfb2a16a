/*
 * Decorates a generated crypt map with desert crypt wall torches. _execute picks a random share of
 * rooms (0.4) and of hallways (0.3) and passes each one to placeDoorTorches. That method asks
 * RoomWalkwayCalculator for candidate wall spots in the area, keeps a random fraction of them
 * capped at five, and adds a torch facing north, west or east at each free spot. Each placed torch
 * marks its tile Reserved in the shared MapGenContext, so later spots and later events treat that
 * tile as taken.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapPositionDirection;

import java.util.ArrayList;

public class PlaceTorchesDesertCryptMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 1777101398779338518L;

	public PlaceTorchesDesertCryptMapEvent() {
		super("PlaceTorchesDesertCrypt");
	}

	/**
	 * The params are ignored; the class holds no configurable state, so a fresh instance is all a
	 * copy needs.
	 */
	public MapgenEvent create(Params params) {
		PlaceTorchesDesertCryptMapEvent copy = new PlaceTorchesDesertCryptMapEvent();
		return copy;
	}

	public void _execute(GameContextService service, MapGenContext map) {
		ArrayList<MapRoom> selectedRooms = Utils.randomItems(map.rooms, 0.4);
		for(MapRoom room : selectedRooms) {
			this.placeDoorTorches(room, map);
		}

		// Hallways run after rooms, so a hallway spot on a tile a room pass already torched is
		// skipped by the reservation check.
		ArrayList<MapRoom> selectedHallways = Utils.randomItems(map.hallways, 0.3);
		for(MapRoom room : selectedHallways) {
			this.placeDoorTorches(room, map);
		}
	}

	private void placeDoorTorches(MapRoom room, MapGenContext map) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();

		ArrayList<MapPositionDirection> torchSpots = roomWalkwayCalculator.getTorchSpots(map, room.mapArea());
		// Half the time the fraction is exactly 0.5; otherwise it is drawn by randDouble between
		// 0.3 and 1.0.
		double amount = 0;
		if(Utils.roll(0.5))
			amount = 0.5;
		else
			amount = Utils.randDouble(0.3, 1.0);
		ArrayList<MapPositionDirection> selectedTorchSpots = Utils.randomItems(torchSpots, amount);
		// If the fractional pick yields, say, 7 spots, a second random pick trims them to 5; lists
		// of 5 or fewer are kept as they are.
		if(selectedTorchSpots.size() > 5)
			selectedTorchSpots = Utils.randomItems(selectedTorchSpots, 5);

		for(MapPositionDirection torchSpot : selectedTorchSpots) {
			// Reserved or blocked tiles are skipped, so a torch never lands on a tile another
			// placement has claimed or on a blocked tile.
			if(map.tileReservation[torchSpot.x][torchSpot.y] == ReserveTileType.Reserved) continue;
			if(map.isBlocked[torchSpot.x][torchSpot.y]) continue;

			// Only North, West and East spots get a torch; a spot with any other direction is left
			// empty.
			if(torchSpot.direction == Direction.North) {
				PlaceableFeature placeableFeature = new PlaceableFeature(Feature.get("desertcrypt_walltorch_north"));
				PlacedItem placed = new PlacedItem(placeableFeature, torchSpot.x, torchSpot.y);
				map.placedFeatures.add(placed);
				// Reserving the tile here lets any later room or hallway that shares this wall
				// tile see it as taken.
				map.tileReservation[torchSpot.x][torchSpot.y] = ReserveTileType.Reserved;
			}

			if(torchSpot.direction == Direction.West) {
				PlaceableFeature placeableFeature = new PlaceableFeature(Feature.get("desertcrypt_walltorch_west"));
				PlacedItem placed = new PlacedItem(placeableFeature, torchSpot.x, torchSpot.y);
				map.placedFeatures.add(placed);
				map.tileReservation[torchSpot.x][torchSpot.y] = ReserveTileType.Reserved;
			}

			if(torchSpot.direction == Direction.East) {
				PlaceableFeature placeableFeature = new PlaceableFeature(Feature.get("desertcrypt_walltorch_east"));
				PlacedItem placed = new PlacedItem(placeableFeature, torchSpot.x, torchSpot.y);
				map.placedFeatures.add(placed);
				map.tileReservation[torchSpot.x][torchSpot.y] = ReserveTileType.Reserved;
			}
		}
	}
}
