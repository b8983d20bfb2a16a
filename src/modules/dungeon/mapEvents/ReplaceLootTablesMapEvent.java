/*
 * Rewrites the loot tables of placed map features using from-to pairs set in configuration. create
 * parses the semicolon-separated "input" parameter, made of "a -> b" entries, into swap pairs on a
 * new event. _execute walks every feature placed on the map and in every room, going down into
 * feature patterns. Each feature's loot table is replaced by the output of the first pair whose
 * input key matches it.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableFeaturePattern;

import dalrovel.Params;

import java.util.ArrayList;

public class ReplaceLootTablesMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -5922169075574344976L;

	private static class SwapItem {
		LootTable in;
		LootTable out;
		
		public SwapItem(LootTable in, LootTable out) {
			this.in = in;
			this.out = out;
		}
	}
	/**
	 * Pairs are checked in insertion order, so when two pairs share an input key only the earlier
	 * one ever applies.
	 */
	private final ArrayList<SwapItem> swaps = new ArrayList<>();
	
	public ReplaceLootTablesMapEvent() {
		super("ReplaceLootTables");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	// The parsed pairs go on the new instance, not on the event this is called on.
    	ReplaceLootTablesMapEvent copy = new ReplaceLootTablesMapEvent();
		String input = params.getStr("input");
		String[] items = input.split(";");
		for (String item : items) {
			String[] split = item.split("->");
			// Entries without "->" are skipped, and for "a->b->c" only a and b are used.
			if (split.length >= 2) {
				String _first = split[0].trim();
				String _second = split[1].trim();
				// A pair is kept only when both names resolve to a non-null table, so an unknown
				// name on either side drops that entry without a message.
				LootTable first = LootTableBank.instance.getSafe(_first);
				if (first != null) {
					LootTable second = LootTableBank.instance.getSafe(_second);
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
		// Features placed directly on the map are handled first, then those owned by each room.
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
		// Placed items of any other type are left untouched.
		if (feature.item instanceof PlaceableFeature) {
			swap(swaps, (PlaceableFeature) feature.item);
		} else if (feature.item instanceof PlaceableFeaturePattern) {
			swap(swaps, (PlaceableFeaturePattern) feature.item);
		}
	}

	/**
	 * Recurses through the pattern's own placed items, so nested patterns are reached too.
	 */
	private void swap(ArrayList<SwapItem> swaps, PlaceableFeaturePattern item) {
		for (PlacedItem featureItem : item.features) {
			swap(swaps, featureItem);
		}
	}

	private void swap(ArrayList<SwapItem> swaps, PlaceableFeature item) {
		if (item.lootTable == null) {
			return;
		}

		for (SwapItem swap : swaps) {
			// Tables match by key, not by reference, and the method returns after the first match,
			// so a replaced table is not looked up again. For example, with pairs a->b and b->c, a
			// table a becomes b, not c.
			if (item.lootTable.key.equals(swap.in.key)) {
				item.lootTable = swap.out;
				return;
			}
		}
	}
}
