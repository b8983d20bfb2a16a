/*
 * Places one copy of a chosen feature on every open tile whose floor style matches a given style,
 * which defaults to "cave". create only stores the two keys. _execute resolves them and returns
 * early with a log message if either lookup fails or no tileFeature was configured. It then scans
 * the whole map, skipping wall-reserved and blocked tiles. New features are appended to
 * context.placedFeatures without checking what else already sits on the tile.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;

public class FloorStyleFeatureApplicatorMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -2632226229059741066L;

	private String floorStyle;
	private String tileFeatureKey;

	public FloorStyleFeatureApplicatorMapEvent() {
		super("FloorStyleFeatureApplicator");
	}

	@Override
	public MapgenEvent create(Params params) {
		FloorStyleFeatureApplicatorMapEvent mapgenEvent = new FloorStyleFeatureApplicatorMapEvent();
		mapgenEvent.floorStyle = params.getStr("floorStyle", "cave");
		// Without this parameter the key stays null, and _execute only logs a warning and places
		// nothing.
		mapgenEvent.tileFeatureKey = params.getStr("tileFeature", null);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		FloorTexture floorStyle = FloorTextureBank.instance.getSafe(this.floorStyle);
		if (floorStyle == null) {
			Logger.warning("FloorStyleFeatureApplicatorMapEvent failed to find floor style " + this.floorStyle);
			return;
		}

		Feature tileFeature = null;
		if (tileFeatureKey != null) {
			tileFeature = FeatureBank.instance.getSafe(tileFeatureKey);
			if (tileFeature == null) {
				Logger.information("FloorStyleFeatureApplicatorMapEvent failed to find tile feature " + tileFeatureKey);
				return;
			}

			byte floorStyleId = floorStyle.id;
			byte[][] floorStyleArray = context.floorStyle;
			boolean[][] isBlocked = context.isBlocked;
			
			byte wall = 3;
			for (int y = 0; y < context.height; y++) {
				for (int x = 0; x < context.width; x++) {
					if (context.tileReservation[x][y] == wall) continue; // Inside a wall
					// Blocked tiles are skipped even when their floor style matches.
					if (isBlocked[x][y]) continue;
					if (floorStyleArray[x][y] == floorStyleId) {
						// Each matching tile gets its own new PlaceableFeature, so a 10-tile patch
						// of the style yields 10 placed features.
						PlaceableFeature placeable = new PlaceableFeature(tileFeature);
						PlacedItem placedItem = new PlacedItem(placeable, x, y);
						context.placedFeatures.add(placedItem);
					}
				}
			}
		} else {
			Logger.warning("FloorStyleFeatureApplicatorMapEvent requires tileFeature parameter");
		}
	}
}
