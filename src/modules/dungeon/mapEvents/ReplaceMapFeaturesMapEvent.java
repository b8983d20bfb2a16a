/*
 * Replaces one map feature with another on every placed feature, using "a -> b" pairs parsed from
 * the semicolon-separated "input" parameter. _execute visits the features placed on the map and in
 * each room, going down into feature patterns. It swaps in the output of the first matching pair
 * and takes its size.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableFeaturePattern;

import dalrovel.Params;

import java.util.ArrayList;

public class ReplaceMapFeaturesMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 1980775108786058355L;

	private static class SwapItem {
		Feature in;
		Feature out;
		
		public SwapItem(Feature in, Feature out) {
			this.in = in;
			this.out = out;
		}
	}
	private final ArrayList<SwapItem> swaps = new ArrayList<>();
	
	public ReplaceMapFeaturesMapEvent() {
		super("ReplaceMapFeatures");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	ReplaceMapFeaturesMapEvent copy = new ReplaceMapFeaturesMapEvent();
		String input = params.getStr("input");
		// For example, "a -> b; c->d" yields two pairs, and spaces around each name are trimmed.
		String[] items = input.split(";");
		for (String item : items) {
			String[] split = item.split("->");
			if (split.length >= 2) {
				String _first = split[0].trim();
				String _second = split[1].trim();
				// Both names must resolve through Feature.getSafe, or the entry is dropped without
				// a message.
				Feature first = Feature.getSafe(_first);
				if (first != null) {
					Feature second = Feature.getSafe(_second);
					if (second != null) {
						copy.swaps.add(new SwapItem(first, second));
					}
				}
			}
		}
		return copy;
    }

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		for (PlacedItem feature : map.placedFeatures) {
			swap(swaps, feature);
		}
		
		for (MapRoom room : map.rooms) {
			for (PlacedItem feature : room.features) {
				swap(swaps, feature);
			}
		}
	}
	
	private void swap(ArrayList<SwapItem> swaps, PlacedItem feature) {
		if (feature.item instanceof PlaceableFeature) {
			swap(swaps, (PlaceableFeature) feature.item);
		} else if (feature.item instanceof PlaceableFeaturePattern) {
			swap(swaps, (PlaceableFeaturePattern) feature.item);
		}
	}

	private void swap(ArrayList<SwapItem> swaps, PlaceableFeaturePattern item) {
		for (PlacedItem featureItem : item.features) {
			swap(swaps, featureItem);
		}
	}

	private void swap(ArrayList<SwapItem> swaps, PlaceableFeature item) {
		if (item.feature == null) {
			return;
		}

		for (SwapItem swap : swaps) {
			// Features are compared by reference, while the loot table event compares by key. The
			// first match ends the search.
			if (item.feature == swap.in) {
				item.feature = swap.out;
				// Width and height are copied from the replacement so the placed item's size
				// matches the new feature. Its position is left unchanged.
				item.width = swap.out.width;
				item.height = swap.out.height;
				return;
			}
		}
	}
}
