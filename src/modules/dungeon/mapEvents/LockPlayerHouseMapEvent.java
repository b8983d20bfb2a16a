/*
 * Locks the door of the player's house and gives it a key id built from the map key. It finds the
 * first room whose decorator key is "player_house", then the first door lying inside that room's
 * area grown by one tile. If either lookup fails, it logs a message and returns, leaving the map
 * unchanged.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.map.MapArea;

public class LockPlayerHouseMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -1426265976820921669L;

	public LockPlayerHouseMapEvent() {
		super("lock_player_house");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		LockPlayerHouseMapEvent mapgenEvent = new LockPlayerHouseMapEvent();
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		
		MapGenContext map = context;
		// Rooms without a decorator are filtered out first, so the key comparison is only reached
		// when a decorator is present.
		MapRoom playerHouse = map.rooms.stream()
				.filter(x -> x.getDecorator()!= null)
				.filter(x -> x.getDecorator().key.equals("player_house")).findFirst().orElse(null);
		if(playerHouse == null) {
			Logger.information("Unable to lock player house. Cannot find room.");
			return;
		}
		
		// The area grows by one tile so that doors on the room's outer ring are still matched.
		MapArea playerHouseArea = playerHouse.mapArea().expand(1);
		PlacedDoor playerHouseDoor = context.doors.stream().filter(x -> playerHouseArea.contains(x.position)).findFirst().orElse(null);
		if(playerHouseDoor == null) {
			Logger.information("Unable to lock player house. Cannot house door.");
			return;
		}
		
		playerHouseDoor.isLocked = true;
		// A map key of "village" gives the door key "village_house_key".
		playerHouseDoor.doorKey = map.mapKey + "_house_key";			
	}
}
