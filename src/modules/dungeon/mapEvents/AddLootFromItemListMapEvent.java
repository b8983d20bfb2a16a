/*
 * Puts one item from a named item list into the loot of one matching feature already placed on the
 * map. create reads the list key, two tracking flags and three comma-separated lists of feature
 * key prefixes from params. _execute filters the list's items, finds for each item the placed
 * features whose keys start with an applicable prefix, picks a random item that has candidates and
 * then a random feature for it, and adds a stack of one. With shouldTrack, global data spreads the
 * items across runs: without allowMultiple each item is placed at most once, and with it only the
 * least-placed items stay eligible.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.services.data.GlobalDataService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddLootFromItemListMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 1L;
	
	private String itemListKey;
	private boolean shouldTrack;
	private boolean allowMultiple;
	private List<String> featureKeys;
	/**
	 * Prefixes for weaponFeatureKeys and armorFeatureKeys apply only to items whose type reports a
	 * weapon or armor; featureKeys apply to every item.
	 */
	private List<String> weaponFeatureKeys;
	private List<String> armorFeatureKeys;

	public AddLootFromItemListMapEvent() {
		super("add_loot_from_itemlist");
	}
	@Override
	public MapgenEvent create(Params params) {
		AddLootFromItemListMapEvent data = new AddLootFromItemListMapEvent();
		
		data.itemListKey = params.getStr("itemListKey", null);
		data.shouldTrack = params.getBoolean("shouldTrack", false);
		data.allowMultiple = params.getBoolean("allowMultiple", false);
		data.featureKeys = StringUtils.commaSplit(params.getStr("featureKeys", null));
		data.weaponFeatureKeys = StringUtils.commaSplit(params.getStr("weaponFeatureKeys", null));
		data.armorFeatureKeys = StringUtils.commaSplit(params.getStr("armorFeatureKeys", null));
		
		return data;
	}
	
	@Override
	public void _execute(GameContextService context, MapGenContext map) {
		ItemList itemList = ItemListBank.instance.getSafe(itemListKey);

		if (itemList == null) {
			Logger.warning("Failed to place itemList, could not find itemList " + itemListKey);
			return;
		}

		// With all three prefix lists empty no feature could match, so the event stops with a
		// warning.
		if (featureKeys.isEmpty() && weaponFeatureKeys.isEmpty() && armorFeatureKeys.isEmpty()) {
			Logger.warning("Failed to place itemList " + itemListKey + ", no featureKeys specified.");
			return;
		}
		
		List<ItemData> items = untrackedItems(context, itemList);
		
		if (items.isEmpty()) {
			return;
		}

		// Only items with at least one candidate feature are kept, so the item drawn below always
		// has somewhere to go.
		ArrayList<Tuple<ItemData, List<PlaceableFeature>>> data = new ArrayList<Tuple<ItemData, List<PlaceableFeature>>>();

		for(ItemData item : items) {
			List<PlaceableFeature> candidates = suitableContainers(map, item);
		
			if (!candidates.isEmpty()) {
				data.add(new Tuple<ItemData, List<PlaceableFeature>>(item, candidates));
			}
		}

		if (data.isEmpty()) {
			Logger.hiddenWarning("Failed to place itemList " + itemListKey + ", no features of types (" + this.describeKeys() + ") could be found.");
			return;
		}

		// The item is drawn before the feature, so an item with many matching features is not
		// picked more often than one with few.
		Tuple<ItemData, List<PlaceableFeature>> random = Utils.randomItem(data);
		PlaceableFeature targetFeature = Utils.randomItem(random.y);

		targetFeature.lootItems.add(new ItemStack(random.x, 1));
		
		// Tracking is written only after a stack has been added; every early return leaves global
		// data unchanged.
		track(context, random.x);
	}
	
	/**
	 * Returns a copy of the list's items, narrowed when tracking is on. With allowMultiple, an
	 * item with no stored count counts as 0 and only items at the lowest count survive: counts
	 * a=2, b=1, c=1 keep b and c. Otherwise any item with a stored flag is dropped.
	 */
	private List<ItemData> untrackedItems(GameContextService context, ItemList itemList) {
		ArrayList<ItemData> untracked = new ArrayList<ItemData>(itemList.items);
		
		if (!shouldTrack) {
			return untracked;
		}
		
		GlobalDataService globalData = context.globalDataService;
		
		if (allowMultiple) {
			HashMap<String, Integer> counts = new HashMap<>();
			
			int lowestCount = Integer.MAX_VALUE;
			
			for(ItemData data : untracked) {
				Integer count = globalData.getData("add_loot_count_" + data.key, Integer.class);
			
				if (count == null) {
					count = 0;
				}
				
				counts.put(data.key, count);
				
				lowestCount = Math.min(lowestCount, count);
			}
			
			// The lowest count is copied into a final local because the removeIf lambda can only
			// capture an effectively final variable.
			int finalMinimum = lowestCount;
			
			untracked.removeIf(x -> counts.get(x.key) > finalMinimum);
		}
		else {
			untracked.removeIf(data -> globalData.getData("add_loot_" + data.key, Boolean.class) != null);
		}
		
		return untracked;
	}
	
	/**
	 * Writes under the same "add_loot_count_" and "add_loot_" key prefixes that untrackedItems
	 * reads, so the two must stay in step.
	 */
	private void track(GameContextService context, ItemData data) {
		if (!shouldTrack) {
			return;
		}
		
		GlobalDataService globalData = context.globalDataService;
		
		if (allowMultiple) {
			Integer count = globalData.getData("add_loot_count_" + data.key, Integer.class);
			
			if (count == null) {
				count = 0;
			}
			
			globalData.setData("add_loot_count_" + data.key, count + 1);
		}
		else {
			globalData.setData("add_loot_" + data.key, Boolean.TRUE);
		}
	}
	
	/**
	 * Matching is by prefix, so a key such as "chest" matches features "chest" and "chest_large".
	 * Null feature lists, null entries and entries with a null feature key are skipped.
	 */
	private List<PlaceableFeature> suitableContainers(MapGenContext map, ItemData data) {
		ArrayList<String> search = new ArrayList<String>(featureKeys);
		
		var itemType = data.itemType;
		
		if(itemType != null && itemType.isWeapon()) {
			search.addAll(weaponFeatureKeys);
		}
		if(itemType != null && itemType.isArmor()) {
			search.addAll(armorFeatureKeys);
		}
		
		ArrayList<PlaceableFeature> candidates = new ArrayList<PlaceableFeature>();
		
		if (search.isEmpty()) return candidates;
		
		for(PlacedItem item : map.placedFeatures) {
			ArrayList<PlaceableFeature> features = item.getFeatures();
			
			if (features == null) {
				continue;
			}
			
			for(PlaceableFeature feature : features) {
				if (feature == null) continue;
				if (feature.feature == null) continue;
				
				if (search.stream().anyMatch(key -> feature.feature.startsWith(key))) {
					candidates.add(feature);
				}
			}
		}
		
		return candidates;
	}
	
	/**
	 * Joins all three prefix lists for the warning logged when nothing matched.
	 */
	private String describeKeys() {
		
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(featureKeys);
		keys.addAll(weaponFeatureKeys);
		keys.addAll(armorFeatureKeys);
		
		return String.join(", ", keys);
	}

}
