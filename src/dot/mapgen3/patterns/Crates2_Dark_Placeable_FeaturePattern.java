/*
 * Places two Darkwood crates side by side at (0,0) and (1,0) of a 2 by 1 pattern, each picked
 * separately by MapUtil from the given loot table.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates2_Dark_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	/**
	 * Cases to account for<br>
	 * #1 '<>'<br>
	 */
	public Crates2_Dark_Placeable_FeaturePattern(String lootTable){ 
		super(2, 1, "Crates2");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 1, 0));

	}
}
