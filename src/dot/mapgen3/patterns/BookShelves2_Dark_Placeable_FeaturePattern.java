/*
 * Builds a 2 by 4 pattern holding two Darkwood bookshelves at offsets (0,0) and (0,3). The shelves
 * are either random picks from MapUtil or a feature the caller supplies. Each shelf is wrapped in
 * its own PlaceableFeature, which goes into both features and placedShelves, so code holding the
 * pattern can reach the shelves without searching features.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import java.util.ArrayList;

public class BookShelves2_Dark_Placeable_FeaturePattern extends PlaceableFeaturePattern {
	
	/**
	 * Holds the same objects that were added to features, in placement order: index 0 is the shelf
	 * at (0,0) and index 1 is the shelf at (0,3).
	 */
	public ArrayList<PlaceableFeature> placedShelves = new ArrayList<PlaceableFeature>();
	
	public BookShelves2_Dark_Placeable_FeaturePattern(boolean canLoot, String lootTable) {
		super(2, 4, "BookShelves2");
		
		// When canLoot is set, each shelf gets its own random loot-variant pick and its own lookup
		// of the named table, so the two shelves can differ.
		if (canLoot) {
			Feature bookShelf = MapUtil.getRandomSmallDarkwoodBookshelfLoot();
			PlaceableFeature placeable = new PlaceableFeature(
					bookShelf, LootTableBank.instance.get(lootTable));
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 0));
			bookShelf = MapUtil.getRandomSmallDarkwoodBookshelfLoot();
			placeable = new PlaceableFeature(bookShelf, LootTableBank.instance.get(lootTable));
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 3));
		} else {
			Feature bookShelf = MapUtil.getRandomSmallDarkwoodBookshelf();
			PlaceableFeature placeable = new PlaceableFeature(bookShelf);
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 0));
			bookShelf = MapUtil.getRandomSmallDarkwoodBookshelf();
			placeable = new PlaceableFeature(bookShelf);
			placedShelves.add(placeable);
			features.add(new PlacedItem(placeable, 0, 3));
		}
	}
	
	/**
	 * Uses the given bookshelf feature for both spots, but gives each spot a separate
	 * PlaceableFeature and a separate table lookup.
	 */
	public BookShelves2_Dark_Placeable_FeaturePattern(Feature bookshelf, String lootTable) {
		super(2, 4, "BookShelves2");
		PlaceableFeature placeable = new PlaceableFeature(bookshelf, LootTableBank.instance.get(lootTable));
		placedShelves.add(placeable);
		features.add(new PlacedItem(placeable, 0, 0));
		placeable = new PlaceableFeature(bookshelf, LootTableBank.instance.get(lootTable));
		placedShelves.add(placeable);
		features.add(new PlacedItem(placeable, 0, 3));
	}
}
