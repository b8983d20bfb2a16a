/*
 * Builds a small planting room. It reserves the tile in front of the door, fits a brewing station
 * to the north, then places garden plots near the center and has TempleUtil plant on each one.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import modules.factions.machinists.TempleUtil;

public class TemplePlantRoom2Decorator extends RoomDecorator {
	private static final long serialVersionUID = -915268572526954255L;

	public TemplePlantRoom2Decorator() {
		super("temple_plantroom2");
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(8, 9);
		int height = Utils.randInt(8, 9);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		PlacementRequest.placePattern("brewing_station_north")
		.atLocation(PlacementLocation.NorthFitted)
		.applyTo(map.tileReservation, room);
		
		// Start from Utils.randInt(2, 4) and subtract one on each successful roll, then clamp the
		// result to at least one. For example, 2 with both rolls true falls to 0 and becomes 1.
		int planters = Utils.randInt(2, 4);
		if (Utils.roll(.5)) planters--;
		if (Utils.roll(.1)) planters--;
		if (planters < 1) planters = 1;
		
		for (int x = 0;x < planters;x++) {
			PlacementRequest request = PlacementRequest.placePattern("temple_gardenplot")
					.withPadding(1)
					.atLocation(PlacementLocation.Center);
					request.applyTo(map.tileReservation, room);
			// When no plot was placed this is null and no plants are added. Otherwise the plot's
			// position and a 3x2 size go to TempleUtil.placePlants.
			PlacedItem placedGardenPlot = request.result.getFirst();
			if (placedGardenPlot != null) {
				MapPosition position = placedGardenPlot.position;
				TempleUtil.placePlants(room, position, 3, 2);
			}
		}
	}
}
