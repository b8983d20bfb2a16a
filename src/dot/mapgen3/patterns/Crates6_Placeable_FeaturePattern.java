/*
 * Fills every cell of a 3-by-2 pattern with crates, six in all, added row by row: x 0 to 2 at y 0,
 * then x 0 to 2 at y 1. Each crate comes from its own MapUtil.getPossiblyBrokenCrate call, with or
 * without a shared loot table key.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class Crates6_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    public Crates6_Placeable_FeaturePattern(String lootTableKey) {
        // Width 3 and height 2 are the largest offsets used below, (2,1), plus one in each
        // direction.
        super(3, 2, "Crates6");
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 1, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 2, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 0, 1));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 1, 1));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(lootTableKey), 2, 1));
    }

    /**
     * Uses the same six offsets as the keyed constructor, with the keyless crate overload.
     */
    public Crates6_Placeable_FeaturePattern() {
        super(3, 2, "Crates6");
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 1, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 2, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 0, 1));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 1, 1));
        features.add(new PlacedItem(MapUtil.getPossiblyBrokenCrate(), 2, 1));
    }
    
}
