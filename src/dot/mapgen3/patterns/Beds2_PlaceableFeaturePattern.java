/*
 * Places two separate PlaceableFeature beds, both built from the "bed_1_north" feature, at (1,1)
 * and (3,1) inside a 5 by 4 pattern.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class Beds2_PlaceableFeaturePattern extends PlaceableFeaturePattern {
	
	public Beds2_PlaceableFeaturePattern(){
		super(5, 4, "Beds2b");
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("bed_1_north")), 1, 1));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("bed_1_north")), 3, 1));
	}
}
