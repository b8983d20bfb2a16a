/*
 * Fills a 3 by 1 row with three crates at (0,0), (1,0) and (2,0). The first constructor draws each
 * crate using a named loot table, and the second uses MapUtil's pick without a name.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates3_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Crates3_Placeable_FeaturePattern(String lootTable) { 
		super(3, 1, "Crates3");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 1, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 2, 0));
	}
	
	public Crates3_Placeable_FeaturePattern() { 
		super(3, 1, "Crates3");
		
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 1, 0));
		features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 2, 0));
	}
}
