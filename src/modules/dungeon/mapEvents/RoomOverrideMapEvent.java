/*
 * Assigns a configured room decorator to a configured number of randomly chosen rooms and raises
 * their priority to 10. Rooms qualify when they have no decorator and are not large. If fewer than
 * count qualify, every room with priority below 5 becomes a candidate instead, whatever its
 * decorator or size.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.RoomDecoratorBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.roomgrowth.DesiredRoomSize;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RoomOverrideMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -7861149292637865473L;
	
	private int count;
	private RoomDecorator room;
	
	public RoomOverrideMapEvent() {
		super("roomoverride");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	RoomOverrideMapEvent copy = new RoomOverrideMapEvent();
    	copy.count = params.getInt("count");
    	String roomParam = params.getStr("room");
    	// The decorator is looked up once, when the event is created, and the same object is set
    	// on every selected room.
    	copy.room = RoomDecoratorBank.instance.get(roomParam);
    	
    	return copy;
    }

	@Override
	public void _execute(GameContextService context, MapGenContext map) {
		ArrayList<MapRoom> rooms = map.rooms;
		List<MapRoom> validRooms = new ArrayList<>();
		
		validRooms = rooms.stream()
				.filter(x -> x.getDecorator() == null)
				.filter(x -> !DesiredRoomSize.Large.isLargeEnough(x.size))
				.collect(Collectors.toList());
		
		// The fallback list replaces the first list rather than being added to it.
		if (validRooms.size() < count) {
			validRooms = rooms.stream()
					.filter(x -> x.priority < 5)
					.collect(Collectors.toList());
		}
		
		List<MapRoom> selectedRooms = Utils.randomItems(validRooms, count);
		for (MapRoom room : selectedRooms) {
			room.setDecorator(this.room);
			// Priority 10 is above the fallback's cutoff of 5, so a later run of this event cannot
			// pick these rooms through the fallback.
			room.priority = 10;
		}
	}
}
