/*
 * Places the stairs-down feature in the haunted cave's entry room and hands it the cave dungeon
 * plus a room decorator that carries the quest offer. The room's reserve tiles are freed for the
 * duration of the placement and marked Reserved again at the end. Placement is tried three times
 * with looser limits each time: padded inside the room, unpadded inside the room, then unpadded
 * across the room area expanded by 100.
 */
package modules.quests.fixed.hauntedcave.decorators;

import dot.Logger;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

import modules.quests.fixed.hauntedcave.HauntedCaveQuestOffer;

public class HauntedCaveEntryRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 4184611205365381799L;
	private final HauntedCaveQuestOffer questOffer;

	public HauntedCaveEntryRoomDecorator(HauntedCaveQuestOffer questOffer) {
		super("haunted_cave_entry");
		this.questOffer = questOffer;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// free the room's reserve tiles so the stairs can be placed on them
		ArrayList<MapPosition> reservedTiles = MapUtil.getReserveTiles(map, room);
		for(MapPosition reserveTile : reservedTiles) {
			// Freed so the placement may use them. The same list is reused at the end to set them
			// back to Reserved.
			map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.None;
		}
		
		// pick the stairs feature matching the floor
		String featureKey = "stairs_down";
		byte caveFloor = 2;
		byte caveRedFloor = 9;
		// The cave variant of the stairs is used only when the map's default floor id equals one
		// of these two values; any other floor keeps plain "stairs_down".
		if(map.defaultFloor.id == caveFloor || map.defaultFloor.id == caveRedFloor) {
			featureKey = "stairs_down_cave";
		}

		Dungeon dungeon = DungeonBank.instance.get("haunted_cave_dungeon");
		// A new decorator is built from the quest offer, so the rooms it decorates place a chest
		// holding this offer's loot item.
		HauntedCaveRoomDecorator hauntedRoom = new HauntedCaveRoomDecorator(this.questOffer);

		// place stairs down
		PlacementRequestResult result = PlacementRequest2.placeFeature(featureKey, dungeon, hauntedRoom)
						.withAreaRestriction(room.mapArea())
						.withPadding(1)
						.applyTo(map)
						.reserveSpace(map.tileReservation);
		// Retried without padding, still limited to the room.
		if(!result.isSuccess) {
			result = PlacementRequest2.placeFeature(featureKey, dungeon, hauntedRoom)
					.withAreaRestriction(room.mapArea())
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}
		if(!result.isSuccess) {
			// try with the area expanded
			Logger.information("UNABLE TO PLACE STAIRS DOWN, expanding area");
			// Last attempt: the room area is expanded by 100, so the stairs may land outside the
			// room.
			result = PlacementRequest2.placeFeature(featureKey, dungeon, hauntedRoom)
					.withAreaRestriction(room.mapArea().expand(100))
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}
		// If all three attempts fail, only this log line marks it; the method still restores the
		// reservations and returns normally.
		if(!result.isSuccess) {
			Logger.information("Still unable place stairs down (2)");
		}

		// mark the room's reserve tiles again
		for(MapPosition reserveTile : reservedTiles) {
			map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.Reserved;
		}
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(14, 20);
	}
}
