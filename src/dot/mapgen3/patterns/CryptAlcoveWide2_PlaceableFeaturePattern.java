/*
 * Builds a 4-by-1 crypt alcove in one of six layouts, each made of three items: urn-or-statue
 * picks, one north-facing sarcophagus and crypt lights. The constructor replaces any layout number
 * outside 1..featureCount with a random one, then calls placeFeature once with the result.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

public class CryptAlcoveWide2_PlaceableFeaturePattern extends PlaceableFeaturePattern {

    /**
     * Bounds the accepted layout numbers and the random pick, and placeFeature has branches for 1
     * through 6 only.
     */
    public static int featureCount = 6;

    public CryptAlcoveWide2_PlaceableFeaturePattern(int featureNumber, Boolean isReachable) {
        super(4, 1, "CryptAlcoveWide2");

        // Overwriting the parameter keeps a single placeFeature call. For example, -1 or 7 becomes
        // Utils.randInt(1, 6) with the current count.
        if (featureNumber <= 0 || featureNumber > featureCount) {
            featureNumber = Utils.randInt(1, featureCount);
        }

        placeFeature(featureNumber, isReachable);
    }

    /**
     * Each layout leaves one of the four x offsets unused: offset 3 in layouts 1 and 6, offset 2
     * in layouts 2 and 4, and offset 1 in layouts 3 and 5.
     */
    private void placeFeature(int featureNumber, Boolean isReachable) {
        if (featureNumber == 1) {
            // feature 1
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 1, 0));
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 2, 0));
        } else if (featureNumber == 2) {
            // feature 2
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 1, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 3, 0));
        } else if (featureNumber == 3) {
            // feature 3
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 2, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 3, 0));
        } else if (featureNumber == 4) {
            // feature 4
            features.add(
                    new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getCryptLight())), 0,
                            0));
            // This sarcophagus sits between two lights, and each light comes from its own
            // getCryptLight call rather than a shared value.
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 1, 0));
            features.add(
                    new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getCryptLight())), 3,
                            0));
        } else if (featureNumber == 5) {
            // feature 5
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 0, 0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 2, 0));
            features.add(
                    new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getCryptLight())), 3,
                            0));
        } else if (featureNumber == 6) {
            // feature 6
            features.add(
                    new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getCryptLight())), 0,
                            0));
            features.add(new PlacedItem(MapUtil.getUrnOrStatue(isReachable), 1, 0));
            features.add(new PlacedItem(MapUtil.getSarcophagusNorth(isReachable), 2, 0));
        }
    }

}
