/*
 * Builds a 6 by 1 row with two random small bookshelves at offsets (0,0) and (3,0), each shelf
 * picked separately.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class BookShelvesLine2_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	/**
	 * When canLoot is set, attaches the fixed "bookshelf_small" loot table to each shelf. The
	 * second constructor does the same with a table the caller names.
	 */
	public BookShelvesLine2_Placeable_FeaturePattern(boolean canLoot) {
		super(6, 1, "BookShelvesLine2");
		if (canLoot) {
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallBookshelf(), 
					LootTableBank.instance.get("bookshelf_small")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallBookshelf(), 
					LootTableBank.instance.get("bookshelf_small")), 3, 0));
		} else {
			// Without loot, each shelf is a plain PlaceableFeature built from the feature alone.
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallBookshelf()), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallBookshelf()), 3, 0));
		}
	}
	
	public BookShelvesLine2_Placeable_FeaturePattern(boolean canLoot, String lootTable) {
		super(6, 1, "BookShelvesLine2");
		if (canLoot) {
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallBookshelf(), 
					LootTableBank.instance.get(lootTable)), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallBookshelf(), 
					LootTableBank.instance.get(lootTable)), 3, 0));
		} else {
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallBookshelf()), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallBookshelf()), 3, 0));
		}
	}
}
