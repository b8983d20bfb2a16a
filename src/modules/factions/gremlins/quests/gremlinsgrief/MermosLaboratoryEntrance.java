/*
 * Room decorator for the entry room. It places a ladder down that links to the "mermo_hideout"
 * dungeon, whose room is a MermosLaboratory carrying Mermo's entity id. The room's reserved tiles
 * are set to None while placement runs, and the ladder is tried under three progressively looser
 * constraints. Afterwards every tile in the saved list is set back to Reserved.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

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

public class MermosLaboratoryEntrance extends RoomDecorator {
	private static final long serialVersionUID = 4184611205365381799L;

	/**
	 * Passed on to the laboratory room so the Mermo placed there gets this id.
	 */
	private final int mermoEntityId;

	public MermosLaboratoryEntrance(int mermoEntityId) {
		super("mermos_laboratory_entry");
		this.mermoEntityId = mermoEntityId;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		// Temporarily mark this area as empty space so we can place items only within the area.
		ArrayList<MapPosition> reservedTiles = MapUtil.getReserveTiles(map, room);
		for (MapPosition p : reservedTiles) {
			map.tileReservation[p.x][p.y] = ReserveTileType.None;
		}

		final Dungeon connectedDungeon = DungeonBank.instance.get("mermo_hideout");
		final MermosLaboratory roomToAddToDungeon = new MermosLaboratory();
		roomToAddToDungeon.mermoEntityId = mermoEntityId;

		// First attempt: inside the room with one tile of padding.
		PlacementRequestResult r = PlacementRequest2
				.placeFeature("mermo_ladder_down", connectedDungeon, roomToAddToDungeon)
				.withAreaRestriction(room.mapArea())
				.withPadding(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation);

		if (!r.isSuccess) {
			// Second attempt: inside the room with no padding.
			r = PlacementRequest2
					.placeFeature("mermo_ladder_down", connectedDungeon, roomToAddToDungeon)
					.withAreaRestriction(room.mapArea())
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}
		if (!r.isSuccess) {
			Logger.information("UNABLE TO PLACE STAIRS DOWN, expanding area");
			// Third attempt: the area is expanded by 100, so the ladder can land outside the room.
			// The restore loop covers only the room's original tiles.
			r = PlacementRequest2
					.placeFeature("mermo_ladder_down", connectedDungeon, roomToAddToDungeon)
					.withAreaRestriction(room.mapArea().expand(100))
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}
		// When all three attempts fail, the failure is only logged and generation continues
		// without a ladder.
		if (!r.isSuccess) {
			Logger.information("Still unable place stairs down (2)");
		}

		// mark the area reserved again
		for (MapPosition p : reservedTiles) {
			map.tileReservation[p.x][p.y] = ReserveTileType.Reserved;
		}
	}

	@Override
	public MapSize getPreferredSize() {
		// Preferred room size is 7 by 7.
		return new MapSize(7, 7);
	}

}
