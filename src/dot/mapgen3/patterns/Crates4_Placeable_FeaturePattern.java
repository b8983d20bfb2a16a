/*
 * Builds a 1-by-2 pattern of two crates stacked in one column at offsets (0,0) and (0,1), each
 * made by its own MapUtil.getPossiblyBrokenCrate call.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates4_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    /**
     * Every crate gets the same loot table key, while the no-argument constructor below uses the
     * keyless overload.
     */
    public Crates4_Placeable_FeaturePattern(String lootTableKey) {
        super(1, 2, "Crates4");
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 1));
    }

    public Crates4_Placeable_FeaturePattern() {
        super(1, 2, "Crates4");
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 1));
    }
    
}
