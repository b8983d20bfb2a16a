/*
 * Fills a 3 by 1 row with three Darkwood crates at (0,0), (1,0) and (2,0), each a separate MapUtil
 * pick from the given loot table.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates3_Dark_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Crates3_Dark_Placeable_FeaturePattern(String lootTable) { 
		super(3, 1, "Crates3");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 1, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable), 2, 0));

	}
}
