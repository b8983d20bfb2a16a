package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

/**
 * Fixed 15x15 room holding a large tent and the main cave stairs leading down.
 */
public class DurankiCaveEntranceRoomDecorator  extends RoomDecorator {

	private static final long serialVersionUID = -1737509429030981285L;

	public DurankiCaveEntranceRoomDecorator() {
		super("duranki_cave_entrance");
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(15, 15);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {		
		
		PlacementRequest.placeFeature("large_tent").withPadding(1).applyTo(map.tileReservation, room);		
		
		// The tent reserves its tiles first, so the stairs must find a free center spot with one
		// tile of padding around them.
		PlacementRequest.placeFeature("stairs_down_cave_main").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);		
	}
}
