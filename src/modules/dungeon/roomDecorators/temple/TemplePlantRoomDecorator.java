/*
 * Builds a small planting room. It reserves the tile in front of the door, fits a brewing station
 * against the north wall with a free tile on each side, then places garden plots near the center.
 * Each plot that lands is covered with plants.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class TemplePlantRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public TemplePlantRoomDecorator() {
		super("temple_plantroom");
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
		// Reserved before any feature, so later placements see the door tile as taken.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		PlacementRequest.placePattern("brewing_station_north")
		.atLocation(PlacementLocation.NorthFitted)
		.withWestPadding(1)
		.withEastPadding(1)
		.applyTo(map.tileReservation, room);
		
		// Start from Utils.randInt(2, 3) and subtract one on a successful roll. Nothing clamps the
		// count here, so a start of 2 plus a true roll leaves a single plot.
		int planters = Utils.randInt(2, 3);
		if (Utils.roll(.5)) planters--;
		for (int x = 0;x < planters;x++) {
			PlacementRequest request = PlacementRequest.placePattern("temple_gardenplot")
					.withPadding(1)
					.atLocation(PlacementLocation.Center);
					request.applyTo(map.tileReservation, room);
			// A null result means the plot did not fit and it gets no plants.
			PlacedItem placedGardenPlot = request.result.getFirst();
			if (placedGardenPlot != null) {
				MapPosition position = placedGardenPlot.position;
				placePlants(map, room, position, 3, 2);
			}
		}
	}

	/**
	 * Fills a width x height block starting at position: with 3 and 2 that is x to x+2 and y to
	 * y+1, six tiles. Plants are added straight to room.features without a PlacementRequest, so no
	 * padding or reservation is applied. The three PlaceableFeatures are built once and shared by
	 * every tile.
	 */
	private void placePlants(MapGenContext map, MapRoom room, MapPosition position, int width, int height) {
		Feature stinkHornFeature = Feature.get("stinkhorn");
		PlaceableFeature stinkHornPlaceable = new PlaceableFeature(stinkHornFeature);
		Feature nerineFeature = Feature.get("nerine");
		PlaceableFeature nerinePlaceable = new PlaceableFeature(nerineFeature);
		Feature earthstarFeature = Feature.get("collared_earthstar");
		PlaceableFeature earthstarFeaturePlaceable = new PlaceableFeature(earthstarFeature);
		
		for (int x = position.x;x<position.x+width;x++) {
			for (int y = position.y;y<position.y+height;y++) {
				// Each tile is first left empty when this roll is true.
				if (Utils.roll(.06)) continue;
				double roll = Utils.randDouble();
				// A draw below 0.47 gives stinkhorn, from 0.47 to below 0.94 gives nerine, and
				// anything higher gives collared earthstar.
				if (roll < 0.47) {
					PlacedItem placedItem = new PlacedItem(stinkHornPlaceable, x, y);
					room.features.add(placedItem);
				} else if (roll < 0.94) {
					PlacedItem placedItem = new PlacedItem(nerinePlaceable, x, y);
					room.features.add(placedItem);
				} else {
					PlacedItem placedItem = new PlacedItem(earthstarFeaturePlaceable, x, y);
					room.features.add(placedItem);
				}
			}
		}
	}
}
