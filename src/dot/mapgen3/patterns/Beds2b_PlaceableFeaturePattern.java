/*
 * Places two separate PlaceableFeature beds, both built from the "bed_1_north" feature, at (0,0)
 * and (2,0) of a 3 by 2 pattern.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class Beds2b_PlaceableFeaturePattern extends PlaceableFeaturePattern {
	
	public Beds2b_PlaceableFeaturePattern(){
		super(3, 2, "Beds2b");
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("bed_1_north")), 0, 0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("bed_1_north")), 2, 0));
	}
}
