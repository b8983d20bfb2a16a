/*
 * Builds a 3-by-4 pattern, also keyed "TempleCarpet1", with two possibly worn carpets in the first
 * column at y offsets 0 and 3.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

public class CryptCarpet2_PlaceableFeaturePattern extends PlaceableFeaturePattern {

    public CryptCarpet2_PlaceableFeaturePattern() {
        super(3, 4, "TempleCarpet1");
        features.add(new PlacedItem(MapUtil.getPossiblyWornCarpet(), 0, 0));
        features.add(new PlacedItem(MapUtil.getPossiblyWornCarpet(), 0, 3));
    }

}
