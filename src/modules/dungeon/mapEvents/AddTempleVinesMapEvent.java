/*
 * Adds vine features along the north walls of a random share of rooms and hallways. _execute picks
 * rooms with fraction 0.6 and hallways with 0.4, and calls placeVines a number of times that grows
 * with room width. placeVines requests a NorthFitted placement, then checks the tile above the
 * first placed item in map.tileReservation. If that tile is not a wall, it takes the request's
 * items out of both room.features and map.placedFeatures.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class AddTempleVinesMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -399261307276481322L;

	public AddTempleVinesMapEvent() {
		super("AddTempleVines");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		AddTempleVinesMapEvent mapgenEvent = new AddTempleVinesMapEvent();
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		MapGenContext map = context;
		
		ArrayList<MapRoom> selectedRooms = Utils.randomItems(map.rooms, 0.6);
		for (MapRoom room: selectedRooms) {
			int min = 1;
			int max = 2;
			
			// Width widens the range. For example, a width of 12 gives max 2 + round(2.0) = 4 and
			// min 1 + round(1.33) = 2.
			max += (int) Math.round(room.size.width / 6.0);
			min += (int) Math.round(room.size.width / 9.0);
			
			// randInt is called again at each loop test, so the loop ends at the first x that is
			// not below a fresh draw, rather than running a fixed count.
			for (int x = 0; x < Utils.randInt(min, max); x++) {
				placeVines(room, map);
			}
		}
		
		ArrayList<MapRoom> selectedHallways = Utils.randomItems(map.hallways, 0.4);
		for (MapRoom room: selectedHallways) {
			// Hallways get one or two attempts, with the bound also redrawn on each test.
			for (int x = 0; x < Utils.randInt(1, 2); x++) {
				placeVines(room, map);
			}
		}
	}

	private void placeVines(MapRoom room, MapGenContext map) {
		PlacementRequest request = 
				PlacementRequest.placeFeature("temple_vines")
				.atLocation(PlacementLocation.NorthFitted);
		
		request.applyTo(map.tileReservation, room);
		// A null result or a null first item means nothing was placed, so there is nothing to
		// check or remove.
		if (request.result == null) {
			return;
		}
		PlacedItem first = request.result.getFirst();
		if (first == null) {
			return;
		}
		
		// Vines are only kept when the tile above them has reservation 3
		int x = first.position.x;
		int y = first.position.y - 1;
		if (map.tileReservation[x][y] != ReserveTileType.Wall) {
			// The request's items are removed from both the room's list and the map's list so that
			// the two stay in step.
			room.features.removeAll(request.result.placedItems);
			map.placedFeatures.removeAll(request.result.placedItems);
		}
	}
}
