/*
 * Builds a 6-by-2 pattern under the key "TempleCarpet1" with two possibly worn carpets on the top
 * row at x offsets 0 and 4.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class CryptCarpet1_PlaceableFeaturePattern extends PlaceableFeaturePattern {

    public CryptCarpet1_PlaceableFeaturePattern() {
        super(6, 2, "TempleCarpet1");
        features.add(new PlacedItem(MapUtil.getPossiblyWornCarpet(), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyWornCarpet(), 4, 0));
    }
    
}
