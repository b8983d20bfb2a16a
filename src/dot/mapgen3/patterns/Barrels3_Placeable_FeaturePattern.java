/*
 * Lays two barrels, each picked separately by MapUtil from the given loot table, at (0,0) and
 * (2,0) of a 3 by 1 pattern, leaving (1,0) empty.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Barrels3_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Barrels3_Placeable_FeaturePattern(String lootTable){
		super(3, 1, "Barrels3");
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 2, 0));
	}
}
