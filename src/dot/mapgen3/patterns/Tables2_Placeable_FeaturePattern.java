/*
 * Adds two identical picnic-table features to the "Tables2" pattern at (0,0) and (4,0). The
 * no-argument constructor uses "picnictable3x4_1" as is; the other prefixes that name with
 * woodType and an underscore.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class Tables2_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Tables2_Placeable_FeaturePattern() {
		super(7, 4, "Tables2");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x4_1")), 0, 0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x4_1")), 4, 0));
	}
	
	public Tables2_Placeable_FeaturePattern(String woodType) {
		super(7, 4, "Tables2");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x4_1")), 0, 0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x4_1")), 4, 0));
	}
	
}
