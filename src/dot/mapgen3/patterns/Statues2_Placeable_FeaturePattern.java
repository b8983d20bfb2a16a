/*
 * Adds two "statue_warrior" features to the "Statues2" pattern at (0,0) and (4,0), with nothing
 * added between them.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

public class Statues2_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Statues2_Placeable_FeaturePattern() {
		
		super(5,1,"Statues2");
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("statue_warrior")),0,0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("statue_warrior")),4,0));
		
	}
	
}
