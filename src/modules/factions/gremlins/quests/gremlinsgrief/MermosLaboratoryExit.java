/*
 * Room decorator for the laboratory's exit room. It places the ladder up on the north edge, with
 * one free tile to its south, and falls back to the center of the room if that placement fails.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class MermosLaboratoryExit extends RoomDecorator {
	private static final long serialVersionUID = 4184611205365381799L;

	public MermosLaboratoryExit() {
		super("mermos_laboratory_exit");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		// More structured way.
		boolean success = PlacementRequest.placeFeature("mermo_ladder_up")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		// A north-edge placement ends the work here. The fallback's result is assigned but never
		// checked, so a failure there goes unreported.
		if (success) {
			return;
		}

		// Fall back to less structured:
		success = PlacementRequest.placeFeature("mermo_ladder_up")
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
	}

	@Override
	public MapSize getPreferredSize() {
		// Preferred room size is 7 by 7.
		return new MapSize(7, 7);
	}
}
