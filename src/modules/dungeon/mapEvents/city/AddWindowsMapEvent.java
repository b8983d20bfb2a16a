/*
 * Adds closed windows to the walls of a random share of rooms. _execute picks rooms with
 * Utils.randomItems at 0.65 and sizes each room's window count from its width. placeWindows scans
 * the wall row for usable spots, picks that many at random and adds window_closed entities to
 * placedEntities. The occupancy and reservation grids are left unchanged.
 */
package modules.dungeon.mapEvents.city;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class AddWindowsMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 962690721239890927L;

	public AddWindowsMapEvent() {
		super("add_windows");
	}

	@Override
	public MapgenEvent create(Params params) {
		AddWindowsMapEvent mapgenEvent = new AddWindowsMapEvent();
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		
		ArrayList<MapRoom> selectedRooms = Utils.randomItems(map.rooms, 0.65);
		for(MapRoom room : selectedRooms) {
			int min = 1;
			int max = 2;
			// Wider rooms get more windows. For width 12, max = 2 + round(2.0) = 4 and min = 1 +
			// round(1.33) = 2.
			max += (int)Math.round(room.size.width / 6d);
			min += (int)Math.round(room.size.width / 9d);
			int amount = Utils.randInt(min, max);
			
			placeWindows(service, room, amount, map);
		}
		
	}
	
	/**
	 * Place windows in the wall along the room's y2 edge.
	 * 
	 * A spot following a just added spot is usually skipped, so windows are rarely right next to each other.
	 */
	private void placeWindows(GameContextService service, MapRoom room, int amount, MapGenContext map) {
		byte[][] tr = map.tileReservation;
		byte wall = 3;
		int y = (int)room.y2() + 1;
		boolean didAdd = false;
		ArrayList<MapPosition> validSpots = new ArrayList<>();
		// x runs from x1+1 to x2-2, so the checks at x-1 and x+1 stay within the room's span. A
		// spot needs wall reservation 3 at x and on both sides in row y-1, the room's y2 row, and
		// the window goes one row lower at y.
		for(int x = (int)room.x1() + 1; x < room.x2() - 1; x++) {
			boolean isWall = tr[x][y - 1] == wall;
			if(isWall) {
				boolean isWallLeft = tr[x-1][y-1]==wall;
				if(isWallLeft) {
					boolean isWallRight = tr[x+1][y-1]==wall;
					if(isWallRight) {
						// It's fully valid. randomly ignore it if the previous valid spot was added
						if(didAdd) {
							didAdd = false;
							if(Utils.roll(0.92)) {
								continue;
							}
						}
						didAdd = true;
						validSpots.add(new MapPosition(x, y));
					}
				}
			}
		}
		
		ArrayList<MapPosition> selectedSpots = Utils.randomItems(validSpots, amount);
		Feature feature = Feature.get("window_closed");
		for(MapPosition position : selectedSpots) {
			Entity conduit = service.entityCreationService.feature(feature, position);
			map.placedEntities.add(new PlacedEntity(conduit, position.x, position.y));
		}
	}
	
}
