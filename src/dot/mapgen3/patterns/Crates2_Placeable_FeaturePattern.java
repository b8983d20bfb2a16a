/*
 * Places two crates side by side at (0,0) and (1,0) of a 2 by 1 pattern. One constructor passes a
 * loot table name to MapUtil, and the other uses its pick that takes no arguments.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates2_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	/**
	 * Cases to account for<br>
	 * #1 '<>'<br>
	 */
	public Crates2_Placeable_FeaturePattern(String lootTable) { 
		super(2, 1, "Crates2");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 1, 0));
	}
	
	/**
	 * Same layout as the constructor above, but with no loot table name passed to MapUtil.
	 */
	public Crates2_Placeable_FeaturePattern() {
		super(2, 1, "Crates2");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 1, 0));
	}
}
