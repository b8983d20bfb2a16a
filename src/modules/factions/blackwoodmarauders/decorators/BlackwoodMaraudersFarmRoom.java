/*
 * Decorates a farm room. After keeping the door tile reserved, it may add one or two pillars, then
 * places garden-plot patterns. For each plot that places, it fills the plot's tiles with crop
 * features. Crops are drawn from a pair chosen per plot, so different plots can grow different
 * pairs.
 */
package modules.factions.blackwoodmarauders.decorators;

import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomTransformations;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class BlackwoodMaraudersFarmRoom extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public BlackwoodMaraudersFarmRoom() {
		super("blackwood_marauders_farm_room");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		var width = Utils.randInt(10, 12);
		var height = Utils.randInt(10, 12);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		var roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		// The second pillar roll sits inside the first, so a second pillar is only possible when
		// the 0.92 roll passed.
		if (Utils.roll(0.92)) {
			RoomTransformations.placePillar(map, room, Utils.randInt(2, 3), 2);
			if (Utils.roll(0.4)) {
				RoomTransformations.placePillar(map, room, Utils.randInt(2, 3), 2);
			}
		}

		// The plot count comes from randInt(2, 4), and a 0.1 roll can then drop one; a draw of 2
		// can end as 1.
		var planters = Utils.randInt(2, 4);
		if (Utils.roll(0.1)) {
			planters -= 1;
		}

		for (var x = 0; x < planters; x++) {
			var placementRequest = PlacementRequest.placePattern("temple_gardenplot").withPadding(1);
			placePlants(placementRequest, map, room, 3, 2);
		}
	}

	/**
	 * Applies the request, then plants a width by height block starting at the first placed item's
	 * position; the only caller passes 3 by 2.
	 */
	private void placePlants(PlacementRequest request, MapGenContext map, MapRoom room, int width, int height) {
		request.applyTo(map.tileReservation, room);

		PlacedItem placedGardenPlot = request.result.getFirst();
		// A null first result leaves this plot without crops.
		if (placedGardenPlot == null) {
			return;
		}

		MapPosition position = placedGardenPlot.position;

		var items = new ArrayList<String>();
		items.add("farm_carrot");
		items.add("farm_potato");
		items.add("farm_onion");
		items.add("farm_cabbage");
		items.add("farm_tomato");
		ArrayList<String> selectedItems = Utils.randomItems(items, 2);

		// Example: a plot at (5,4) with width 3 and height 2 covers x 5 to 7 and y 4 to 5, six
		// tiles. Each tile is skipped on a 0.1 roll; otherwise a randDouble under 0.65 picks the
		// first selected crop, else the second.
		for (var x = position.x; x < position.x + width; x++) {
			for (var y = position.y; y < position.y + height; y++) {
				if (Utils.roll(0.1)) {
					continue;
				}

				// Get an item
				String selectedFeatureKey = null;
				var roll = Utils.randDouble();
				if (roll < 0.65) {
					selectedFeatureKey = selectedItems.get(0);
				} else {
					selectedFeatureKey = selectedItems.get(1);
				}

				// A key that getSafe cannot resolve only skips this tile.
				var selectedFeature = Feature.getSafe(selectedFeatureKey);
				if (selectedFeature == null) {
					continue;
				}

				var placeable = new PlaceableFeature(selectedFeature);
				var placedItem = new PlacedItem(placeable, x, y);
				// Crops go straight into room.features at explicit coordinates, not through
				// map.tileReservation.
				room.features.add(placedItem);
			}
		}
	}
}
