/*
 * Builds a 1-by-3 pattern holding one column of three crates at offsets (0,0), (0,1) and (0,2),
 * with a separate MapUtil.getPossiblyBrokenCrate call per crate so each is its own object.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates5_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    /**
     * Passes the same loot table key to all three crates, while the other constructor uses the
     * keyless overload.
     */
    public Crates5_Placeable_FeaturePattern(String lootTableKey) {
        super(1, 3, "Crates5");
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 1));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 2));
    }

    public Crates5_Placeable_FeaturePattern() {
        super(1, 3, "Crates5");
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 1));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 2));
    }
    
}
