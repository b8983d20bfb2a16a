/*
 * Fills a 2-by-2 pattern with four crate features, each a separate PlaceableFeature given the
 * "moreldcrate1" loot table from LootTableBank. The cells are added row by row: (0,0) and (1,0),
 * then (0,1) and (1,1).
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class MoreldCrates1_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    public MoreldCrates1_Placeable_FeaturePattern() {
        super(2, 2, "MoreldCrates1");
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("crate"), LootTableBank.instance.get("moreldcrate1")), 0, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("crate"), LootTableBank.instance.get("moreldcrate1")), 1, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("crate"), LootTableBank.instance.get("moreldcrate1")), 0, 1));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("crate"), LootTableBank.instance.get("moreldcrate1")), 1, 1));
    }

}
