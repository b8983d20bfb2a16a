/*
 * Turns a number of rooms, given by count, into loot rooms that share one LootRoom_Room decorator.
 * Only rooms with priority below 5 are candidates. Rooms under 14 by 14 are preferred, then rooms
 * under 20 by 20, then any candidate. MapUtil.selectFarApartRooms picks the final rooms, and each
 * is given priority 100.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.dungeon.LootRoom_Room;

public class LootRoomsMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 6900017692548368120L;

	private int count;
	private LootTable lootTable;
	private Feature chest;	

	public LootRoomsMapEvent() {
		super("lootrooms");
	}

	@Override
	public MapgenEvent create(Params params) {
		LootRoomsMapEvent copy = new LootRoomsMapEvent();
		// count and lootTable are read without defaults, while the chest feature falls back to
		// "chest_2_north".
		copy.count = params.getInt("count");
		
		String lootTableParam = params.getStr("lootTable");
		copy.lootTable = LootTableBank.instance.get(lootTableParam);
		
		String chestParam = params.getStr("chest", "chest_2_north");
		copy.chest = Feature.get(chestParam);
		
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		List<MapRoom> rooms = context.rooms.stream().filter(x -> x.priority < 5).collect(Collectors.toList());
		
		// Prefer smaller rooms, widening the size limit if none qualify
		
		List<MapRoom> smallerRooms = new ArrayList<MapRoom>();
		smallerRooms = rooms
				.stream()
				.filter(x -> x.size.width < 14)
				.filter(x -> x.size.height < 14)
				.filter(x -> x.priority < 5)
				.collect(Collectors.toList());

		// If every candidate is 16 tiles wide, the first filter is empty and this one takes them.
		if (smallerRooms.size() == 0) {
			smallerRooms = rooms
					.stream()
					.filter(x -> x.size.width < 20)
					.filter(x -> x.size.height < 20)
					.filter(x -> x.priority < 5)
					.collect(Collectors.toList());
		}
		
		if(smallerRooms.size() == 0) {
			smallerRooms = rooms.stream().filter(x -> x.priority < 5).collect(Collectors.toList());
		}

		// findIsolatedRooms is asked for two more rooms than will finally be selected.
		MapUtil.findIsolatedRooms(smallerRooms, count + 2);
		
		ArrayList<MapRoom> selectedLootRooms = MapUtil.selectFarApartRooms(smallerRooms, count);
		
		LootRoom_Room decorator = new LootRoom_Room(lootTable, chest);
		for (MapRoom room : selectedLootRooms) {
			room.setDecorator(decorator);
			// Priority 100 puts these rooms outside the below-5 pool, so another run of this event
			// will not pick them again.
			room.priority = 100;
		}			
	}
}
