/*
 * Adds two identical picnic-table features to the "Tables5" pattern at (0,4) and (0,0). The
 * no-argument constructor uses "picnictable3x3_1" as is; the other prefixes that name with
 * woodType and an underscore.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class Tables5_Placeable_FeaturePattern extends PlaceableFeaturePattern {
	
	public Tables5_Placeable_FeaturePattern() {
		super(3, 7, "Tables5");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x3_1")), 0, 4));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x3_1")), 0, 0));
	}
	
	public Tables5_Placeable_FeaturePattern(String woodType) {
		super(3, 7, "Tables5");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType +"_picnictable3x3_1")), 0, 4));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x3_1")), 0, 0));
	}
	
}
