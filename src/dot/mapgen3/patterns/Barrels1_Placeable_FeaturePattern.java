/*
 * Lays two barrels, each picked separately by MapUtil from the given loot table, at offsets (0,0)
 * and (0,1) of a 1 by 2 pattern.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Barrels1_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Barrels1_Placeable_FeaturePattern(String lootTable){
		super(1, 2, "Barrels1");
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 0, 1));
	}
}
