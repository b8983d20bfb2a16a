/*
 * Builds a 2-by-1 alcove in one of two layouts: urn-or-statue items in both cells, or a single
 * getSarcophagusNorth item at (0,0). The constructor checks the requested layout number, and
 * placeFeature then adds the items.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

public class CryptAlcoveSimple1_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    /**
     * Sets the upper bound for accepted layout numbers and for the random pick, and placeFeature
     * has branches for 1 and 2 only.
     */
    public static int featureCount = 2;

    public CryptAlcoveSimple1_Placeable_FeaturePattern(int featureNumber, boolean isReachable) {
        super(2, 1, "CryptAlcoveSimple1");
        
        // A number such as 0 or 3 falls outside the range and is replaced by Utils.randInt(1,
        // featureCount).
        if (featureNumber < 1 || featureNumber > featureCount) {
            placeFeature(Utils.randInt(1, featureCount), isReachable);
        } else {
            placeFeature(featureNumber, isReachable);
        }
    }
    
    private void placeFeature(int featureNumber, boolean isReachable) {
        if (featureNumber == 1) {
            // feature 1
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 1, 0));
        } else if (featureNumber == 2) {
            // feature 2
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 0, 0));
        }
    }
    
}
