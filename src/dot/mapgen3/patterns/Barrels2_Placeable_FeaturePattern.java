/*
 * Lays two barrels side by side, each picked separately by MapUtil from the given loot table, at
 * (0,0) and (1,0) of a 2 by 1 pattern.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Barrels2_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Barrels2_Placeable_FeaturePattern(String lootTable){
		super(2, 1, "Barrels2");
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 1, 0));
	}
}
