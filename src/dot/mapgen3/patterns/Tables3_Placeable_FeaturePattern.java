/*
 * Adds two identical picnic-table features to the "Tables3" pattern at (0,0) and (5,0). The
 * no-argument constructor uses "picnictable4x2_1" as is; the other prefixes that name with
 * woodType and an underscore.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class Tables3_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Tables3_Placeable_FeaturePattern() {
		super(9, 2, "Tables3");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable4x2_1")), 0, 0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable4x2_1")), 5, 0));
	}
	
	public Tables3_Placeable_FeaturePattern(String woodType) {
		super(9, 2, "Tables3");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable4x2_1")), 0, 0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable4x2_1")), 5, 0));
	}
	
}
