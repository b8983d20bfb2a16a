/*
 * Places a random number of spider nest monsters, between min and max, across rooms and hallways,
 * with at most maxPerRoom nests in any room. Each step picks a random candidate room and asks the
 * tile selection service for a spawn tile. A success adds to the count, and a failure drops that
 * room from the candidates. Each room's flag field is reset to zero first, then used as that
 * room's nest count.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class SpiderNests_MapEvent extends MapgenEvent {
	private static final long serialVersionUID = -5938342452133560228L;
	
	private int min;
	private int max;
	private int maxPerRoom;
	
	public SpiderNests_MapEvent() {
		super("spidernests");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	SpiderNests_MapEvent copy = new SpiderNests_MapEvent();
    	copy.min = params.getInt("min");
    	copy.max = params.getInt("max");
    	// Defaults to 2 when the parameter is absent.
    	copy.maxPerRoom = params.getInt("maxPerRoom", 2);
    	
    	return copy;
    }
    
	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		ArrayList<MapRoom> possibleRooms = new ArrayList<>();
		possibleRooms.addAll(map.rooms);
		possibleRooms.addAll(map.hallways);
		
		int amount = Utils.randInt(min, max);
		
		int added = 0;
		
		for (final MapRoom room : possibleRooms) {
			// flag is a field on the room shared with other code, so it is cleared here to keep
			// earlier values out of the per-room count.
			room.flag = 0;
		}

		// The loop ends when the target is met or no candidates remain, so fewer nests than amount
		// may be placed. For example, three rooms with maxPerRoom 2 hold at most 6.
		while (added < amount && !possibleRooms.isEmpty()) {
			MapRoom selectedRoom = Utils.randomItem(possibleRooms);
			if (selectedRoom == null) {
				return;
			}

			boolean success = place(selectedRoom, map, service);
			if (!success) {
				possibleRooms.remove(selectedRoom);
			} else {
				selectedRoom.flag++;
				if (selectedRoom.flag >= maxPerRoom) {
					possibleRooms.remove(selectedRoom);
				}
				added++;
			}
		}
	}

	private boolean place(MapRoom room, MapGenContext map, GameContextService service) {
		TileSelectionService tileSelectionService = service.tileSelectionService;
		// The nest data is looked up on every attempt. If it is missing, each attempt fails and
		// drops one room until the list is empty.
		Monster monster = MonsterBank.instance.getSafeWithWarning("spider_nest");
		if (monster == null) {
			Logger.warning("Failed to find spider nest data.");
			return false;
		}
		
		MapPosition position = tileSelectionService.selectSpawnTile(map, room.mapArea(), monster.size, 4);
		if (position == null) {
			return false;
		}
		
		// Success is reported once a tile is found; tryAdd's outcome is not checked.
		map.tryAdd(new PlacedMonster(monster, room, position, true));
		return true;
	}
}
