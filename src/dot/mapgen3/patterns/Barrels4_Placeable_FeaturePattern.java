/*
 * Lays two barrels, each picked separately by MapUtil from the given loot table, at (0,0) and
 * (0,2) of a 1 by 3 pattern, leaving (0,1) empty.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Barrels4_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Barrels4_Placeable_FeaturePattern(String lootTable){
		super(1, 3, "Barrels4");
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable), 0, 2));
	}
}
