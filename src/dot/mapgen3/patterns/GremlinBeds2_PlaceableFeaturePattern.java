/*
 * Builds a 5-by-3 pattern with two gremlin haybeds on the middle row at (1,1) and (3,1), each
 * looked up by key through Feature.get.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class GremlinBeds2_PlaceableFeaturePattern extends PlaceableFeaturePattern {

    public GremlinBeds2_PlaceableFeaturePattern() {
        super(5, 3, "GremlinBeds2");
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("gremlin_haybed")), 1, 1));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("gremlin_haybed")), 3, 1));
    }

}
