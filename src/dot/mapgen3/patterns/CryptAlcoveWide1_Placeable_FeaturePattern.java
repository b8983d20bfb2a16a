/*
 * Builds a 3-by-1 crypt alcove in one of six layouts mixing statues, urns, north-facing sarcophagi
 * and crypt lights. The constructor turns an out-of-range layout number into a random one, then
 * placeFeature adds that layout's items at x offsets 0 to 2 on the single row.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

public class CryptAlcoveWide1_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    /**
     * This value is public and mutable. It bounds both the accepted layout numbers and the random
     * pick, and placeFeature has branches for 1 through 6.
     */
    public static int featureCount = 6;

    public CryptAlcoveWide1_Placeable_FeaturePattern(int featureNumber, boolean isReachable) {
        super(3, 1, "CryptAlcoveWide1");
        
        // For example, 0 or 7 falls outside 1..featureCount and is replaced by Utils.randInt(1,
        // featureCount).
        if (featureNumber < 1 || featureNumber > featureCount) {
            placeFeature(Utils.randInt(1, featureCount), isReachable);
        } else {
            placeFeature(featureNumber, isReachable);
        }
    }
    
    private void placeFeature(int featureNumber, Boolean isReachable) {
        // The light is fetched once before the branch, so getCryptLight runs on every call, even
        // for layouts 1 to 4 that place no light. Layouts 5 and 6 each use this one value.
        String lightFeature = MapUtil.getCryptLight();
        
        if (featureNumber == 1) {
            // feature 1
            features.add(new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getStatue())), 0, 0));
            features.add(new PlacedItem(MapUtil.getUrn(isReachable), 1, 0));
            features.add(new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getStatue())), 2, 0));
        } else if (featureNumber == 2) {
            // feature 2
            features.add(new PlacedItem(MapUtil.getUrn(isReachable), 0, 0));
            features.add(new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getStatue())), 1, 0));
            features.add(new PlacedItem(MapUtil.getUrn(isReachable), 2, 0));
        } else if (featureNumber == 3) {
            // feature 3
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 2, 0));
        } else if (featureNumber == 4) {
            // feature 4
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 1, 0));
        } else if (featureNumber == 5) {
            // feature 5
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 0, 0));
            features.add(new PlacedItem(new PlaceableFeature(Feature.get(lightFeature)), 2, 0));
        } else if (featureNumber == 6) {
            // feature 6
            features.add(new PlacedItem(new PlaceableFeature(Feature.get(lightFeature)), 0, 0));
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 1, 0));
        }
    }
    
}
