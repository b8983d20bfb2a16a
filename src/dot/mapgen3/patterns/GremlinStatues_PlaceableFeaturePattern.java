/*
 * Builds a 4-by-1 pattern with a gremlin statue at each end, at x offsets 0 and 3, and nothing
 * placed at offsets 1 and 2.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class GremlinStatues_PlaceableFeaturePattern extends PlaceableFeaturePattern {

    public GremlinStatues_PlaceableFeaturePattern() {
        super(4, 1, "GremlinStatues");
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("gremlin_statue")), 0, 0));
        features.add(new PlacedItem(new PlaceableFeature(Feature.get("gremlin_statue")), 3, 0));
    }

}
