/*
 * Builds a 3-by-1 pattern under the key "Beds2b" with gremlin haybeds at both ends, at x offsets 0
 * and 2.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class GremlinBeds2b_PlaceableFeaturePattern extends PlaceableFeaturePattern {

    public GremlinBeds2b_PlaceableFeaturePattern() {
        super(3, 1, "Beds2b");
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("gremlin_haybed")), 0, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("gremlin_haybed")), 2, 0));
    }

}
