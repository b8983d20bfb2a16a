/*
 * Builds a 3 by 3 pattern of two crates: one at (0,0) and one at a randomly chosen (2,0), (0,2),
 * (1,1) or (2,2). One constructor passes a loot table name to MapUtil, and the other uses
 * MapUtil's crate pick that takes no arguments.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

public class Crates1_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Crates1_Placeable_FeaturePattern(String lootTable){
		super(3, 3, "Crates1");
		// Case 1 gives a horizontal pair, case 2 a vertical pair, case 3 the diagonal neighbour
		// and case 4 the far corner. There is no default, so any other result adds no crates.
		switch(Utils.randInt(1, 4)){
			case 1:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 2, 0));
				break;
			case 2:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 2));
				break;
			case 3:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 1, 1));
				break;
			case 4:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTable), 2, 2));
				break;
		}
		
	}

	/**
	 * Uses the same four layouts as the constructor above, with crates from MapUtil's pick that
	 * takes no loot table name.
	 */
	public Crates1_Placeable_FeaturePattern() {
		super(3, 3, "Crates1");
		switch(Utils.randInt(1, 4)){
			case 1:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 2, 0));
				break;
			case 2:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 2));
				break;
			case 3:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 1, 1));
				break;
			case 4:
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
				features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 2, 2));
				break;
		}
	}
}
