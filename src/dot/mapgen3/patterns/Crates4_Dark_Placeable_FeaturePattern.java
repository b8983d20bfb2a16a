/*
 * Stacks two Darkwood crates at (0,0) and (0,1) of a 1 by 2 pattern, each picked separately by
 * MapUtil from the given loot table.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates4_Dark_Placeable_FeaturePattern extends PlaceableFeaturePattern {
	
	public Crates4_Dark_Placeable_FeaturePattern(String lootTable){ 
		super(1, 2, "Crates4");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 0, 1));
	}
}
