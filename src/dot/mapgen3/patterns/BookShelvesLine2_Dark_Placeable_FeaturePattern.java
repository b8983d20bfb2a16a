/*
 * Builds a 6 by 1 row with two Darkwood bookshelves at offsets (0,0) and (3,0), each shelf picked
 * separately. The three constructors differ only in where the table and the shelf come from: a
 * fixed table name, a table name the caller passes, or a shelf and a table name the caller passes.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class BookShelvesLine2_Dark_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public BookShelvesLine2_Dark_Placeable_FeaturePattern(boolean canLoot) {
		super(6, 1, "BookShelvesLine2");
		// The shelf picks here match the non-loot branch. The only difference is the
		// "bookshelf_small" table attached to each shelf.
		if (canLoot) {
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallDarkwoodBookshelf(), 
					LootTableBank.instance.get("bookshelf_small")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallDarkwoodBookshelf(), 
					LootTableBank.instance.get("bookshelf_small")), 3, 0));
		} else {
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallDarkwoodBookshelf()), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallDarkwoodBookshelf()), 3, 0));
		}
	}
	
	/**
	 * Same as the constructor above, except that the caller names the loot table used when canLoot
	 * is set.
	 */
	public BookShelvesLine2_Dark_Placeable_FeaturePattern(boolean canLoot, String lootTable) {
		super(6, 1, "BookShelvesLine2");
		if (canLoot) {
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallDarkwoodBookshelf(), 
					LootTableBank.instance.get(lootTable)), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(
					MapUtil.getRandomSmallDarkwoodBookshelf(), 
					LootTableBank.instance.get(lootTable)), 3, 0));
		} else {
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallDarkwoodBookshelf()), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(MapUtil.getRandomSmallDarkwoodBookshelf()), 3, 0));
		}
	}
	
	/**
	 * Reuses the one shelf feature for both spots, each wrapped in a separate PlaceableFeature
	 * with its own table lookup.
	 */
	public BookShelvesLine2_Dark_Placeable_FeaturePattern(Feature shelf, String lootTable) {
		super(6, 1, "BookShelvesLine2");
		features.add(new PlacedItem(new PlaceableFeature(
				shelf, LootTableBank.instance.get(lootTable)), 0, 0));
		features.add(new PlacedItem(new PlaceableFeature(
				shelf, LootTableBank.instance.get(lootTable)), 3, 0));
	}
}
