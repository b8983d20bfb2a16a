/*
 * Removes ordinary placed features that touch any tile of a given floor style and scatters random
 * replacement features over each removed feature's footprint. _execute first collects the matching
 * tiles into a set of packed coordinate keys. It then scans a copy of the placed features,
 * skipping non-feature placeables and special ones such as traps, triggers, stairs, sub-zone links
 * and features with effects. Each remaining feature that overlaps is removed, and replace adds one
 * randomly picked replacer on each in-bounds tile it covered. A resolvable floor style and a
 * non-empty replacer list are both required; otherwise a warning is logged and nothing changes.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashSet;

public class FeatureDestroyerMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -2632226229059741066L;

	private String floorStyle;
	private ArrayList<Feature> replacers;

	public FeatureDestroyerMapEvent() {
		super("FeatureDestroyer");
	}

	@Override
	public MapgenEvent create(Params params) {
		FeatureDestroyerMapEvent mapgenEvent = new FeatureDestroyerMapEvent();
		mapgenEvent.floorStyle = params.getStr("floorStyle", null);
		String replacersParam = params.getStr("replacers", null);
		if (replacersParam != null) {
			// Each comma-separated key becomes one list entry; without the parameter the field
			// stays null, which _execute treats like an empty list.
			mapgenEvent.replacers = StringUtils.commaSplit(replacersParam, (key) -> FeatureBank.instance.getSafe(key));
		}
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		// floorStyle may be null when no parameter was given; only the lookup result decides
		// whether to continue.
		FloorTexture floorTexture = FloorTextureBank.instance.getSafe(floorStyle);
		if (floorTexture == null) {
			Logger.warning("FeatureDestroyerMapEvent failed to find floor style " + floorStyle);
			return;
		}

		if (replacers == null || replacers.isEmpty()) {
			Logger.warning("FeatureDestroyerMapEvent has no replacers");
			return;
		}

		byte floorStyleId = floorTexture.id;
		byte[][] floorStyleArray = context.floorStyle;
		// Tiles are keyed with x in the upper 32 bits and y in the lower 32; for example, x=3, y=5
		// gives 3<<32|5 = 12884901893.
		HashSet<Long> burntTiles = new HashSet<>();
		for (int y = 0; y < context.height; y++) {
			for (int x = 0; x < context.width; x++) {
				if (floorStyleArray[x][y] == floorStyleId) {
					burntTiles.add((long)x << 32 | y); // Grab the two int parts and combine them into a long
				}
			}
		}

		// The loop iterates a copy because entries are removed from context.placedFeatures and
		// rubble is appended to it inside the loop; the copy also keeps the new rubble out of this
		// pass.
		ArrayList<PlacedItem> clone = new ArrayList<>(context.placedFeatures);
		for (PlacedItem placedItem : clone) {
			Placeable placeable = placedItem.item;
			// Only PlaceableFeature entries can take the casts below; any other placeable is left
			// in place.
			if (placeable instanceof PlaceableFeature == false) continue;

			boolean isFeatureSpecial = isFeatureSpecial(placeable);
			// Special features stay even when they stand on the matching floor.
			if (isFeatureSpecial) continue;

			boolean overlaps = doesOverlapBurntTiles(placedItem, placeable, burntTiles, context);
			if (!overlaps) continue;

			// The old feature is removed from the live list before rubble is added over its
			// footprint.
			context.placedFeatures.remove(placedItem);
			replace(placedItem, placeable, context, replacers, burntTiles);
		}
	}

	/**
	 * The caller must pass a PlaceableFeature because the cast is unchecked; the first rule that
	 * matches returns true.
	 */
	private boolean isFeatureSpecial(Placeable placeable) {
		PlaceableFeature placeableFeature = (PlaceableFeature)placeable;
		Feature feature = placeableFeature.feature;
		if (feature.trapDetails != null) return true; //Is a trap.
		if (feature.triggerDetails != null) return true; //Triggers events.
		if (placeableFeature.subZone != null) return true; //Goes to another level.
		if (Utils.listHasItems(placeableFeature.immediateEffects)) return true; //Has immediate effects.
		if (Utils.listHasItems(placeableFeature.onDeathEffects)) return true; //Has death effects.
		if (feature.key.contains("stairs")) return true; //Contains stairs.
		if (feature.hasTag("enter_bottom")) return true; // Exit stairs to a lower level.
		if (feature.hasTag("enter_top")) return true; // Exit stairs to an upper level.
		return false;
	}

	/**
	 * Walks the feature's width-by-height footprint from its top-left position and adds one random
	 * replacer per tile inside the map. A 2x3 feature that lies fully inside the map gets 6 rubble
	 * features, one on each tile.
	 */
	private void replace(PlacedItem placedItem, Placeable placeable, MapGenContext context, ArrayList<Feature> replacers, HashSet<Long> burntTiles) {
		Feature feature = ((PlaceableFeature)placeable).feature;
		MapPosition position = placedItem.position;
		for (int y = 0; y < feature.height; y++) {
			for (int x = 0; x < feature.width; x++) {
				int tileX = position.x + x;
				int tileY = position.y + y;
				// Off-map tiles are skipped, so a feature hanging over the edge gets fewer
				// replacements.
				if (tileX < 0) continue;
				if (tileX >= context.width) continue;
				if (tileY < 0) continue;
				if (tileY >= context.height) continue;
				Feature rubbleFeature = Utils.randomItem(replacers);
				// A null pick adds nothing for that tile.
				if (rubbleFeature != null) {
					PlaceableFeature placeableRubble = new PlaceableFeature(rubbleFeature);
					PlacedItem placedRubble = new PlacedItem(placeableRubble, tileX, tileY);
					context.placedFeatures.add(placedRubble);
				}
			}
		}
	}

	/**
	 * Returns true as soon as any footprint tile is in the set. No bounds check is needed here,
	 * because the set holds only in-map tiles.
	 */
	private boolean doesOverlapBurntTiles(PlacedItem placedItem, Placeable placeable, HashSet<Long> burntTiles, MapGenContext context) {
		Feature feature = ((PlaceableFeature)placeable).feature;
		MapPosition position = placedItem.position;
		for (int y = 0; y < feature.height; y++) {
			for (int x = 0; x < feature.width; x++) {
				int tileX = position.x + x;
				int tileY = position.y + y;
				// Must pack coordinates the same way as the set built in _execute, or lookups
				// would never match.
				long tileKey = (long)tileX << 32 | tileY;
				if (burntTiles.contains(tileKey)) {
					return true;
				}
			}
		}

		return false;
	}
}
