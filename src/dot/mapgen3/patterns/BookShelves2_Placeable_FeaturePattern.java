/*
 * Builds a 2 by 4 pattern with two random small bookshelves at offsets (0,0) and (0,3). Each shelf
 * is wrapped in its own PlaceableFeature and is listed in both features and placedShelves.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import java.util.ArrayList;

public class BookShelves2_Placeable_FeaturePattern extends PlaceableFeaturePattern {
	
	public ArrayList<PlaceableFeature> placedShelves = new ArrayList<PlaceableFeature>();
	
	public BookShelves2_Placeable_FeaturePattern(boolean canLoot, String lootTable) {
		super(2, 4, "BookShelves2");
		
		// With canLoot set, shelves come from the loot-variant pick and each one carries the named
		// loot table. Otherwise they are plain PlaceableFeatures with no table.
		if (canLoot) {
			Feature bookShelf = MapUtil.getRandomSmallBookshelfLoot();
			PlaceableFeature placeable = new PlaceableFeature(bookShelf, LootTableBank.instance.get(lootTable));
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 0));
			bookShelf = MapUtil.getRandomSmallBookshelfLoot();
			placeable = new PlaceableFeature(bookShelf, LootTableBank.instance.get(lootTable));
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 3));
		} else {
			Feature bookShelf = MapUtil.getRandomSmallBookshelf();
			PlaceableFeature placeable = new PlaceableFeature(bookShelf);
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 0));
			bookShelf = MapUtil.getRandomSmallBookshelf();
			placeable = new PlaceableFeature(bookShelf);
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 3));
		}
	}
}
