/*
 * Places a fixed 4x1 row: a north wall torch at each end, with a warrior statue and a mother
 * statue between them.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class SatuesColumns1_PlaceableFeaturePattern extends PlaceableFeaturePattern
{
    public SatuesColumns1_PlaceableFeaturePattern()
    {
        super(4, 1, "SatuesColumns");
        
        // These are added straight to features as PlacedItems wrapping PlaceableFeature, rather
        // than through safeAdd.
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_walltorch_north")), 0, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_statue_warrior")), 1, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_statue_mother")), 2, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_walltorch_north")), 3, 0));
    }
}
