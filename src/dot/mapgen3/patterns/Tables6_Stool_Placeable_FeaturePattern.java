/*
 * Fills the "Tables6" pattern either with two "picnictable4x2_1" features at (0,0) and (0,3) or,
 * on a roll above 0.5, with one "table2x3_1" at (1,1) and stools from placeSeats around it. The
 * wood constructor prefixes both table names with woodType and an underscore. It also passes
 * stoolType through, where null lets getStool choose.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

import java.util.Arrays;

public class Tables6_Stool_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Tables6_Stool_Placeable_FeaturePattern() {
		
		super(4, 5, "Tables6");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable4x2_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable4x2_1")), 0, 3));
		}
		else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("table2x3_1")), 1, 1));
			placeSeats(null);
		}
	}
	
	public Tables6_Stool_Placeable_FeaturePattern(String woodType, String stoolType) {
		
		super(4, 5, "Tables6");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable4x2_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable4x2_1")), 0, 3));
		}
		else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_table2x3_1")), 1, 1));
			placeSeats(stoolType);
		}
	}
	
	// 1 out of 2 chance of being either stool 1 or 2
	private static String getStool() {
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			return "gremlin_stool_01";
		}

		return "gremlin_stool_02";
	}
	
	// place seats around the table
	private void placeSeats(String stoolType) {
		// coordinates around the table
		byte[][] validCoords = {{0,1},{0,2},{0,3},{1,0},{1,4},{3,1},{3,2},{3,3}};
		// shuffle coordinates
		Utils.shuffle(Arrays.asList(validCoords));
		// get the number of stools to place
		int stoolCount = Utils.randInt(1, 5);
		PlaceableFeature placeableFeature;
		// The stool type is fixed once per call, so all stools share one Feature.
		if (stoolType == null) stoolType = getStool();
		Feature stoolFeature = Feature.get(stoolType);
		byte[] coord;
		// stoolCount is tested before it is decremented: a count of 2 passes at 2 and 1 and breaks
		// at 0, filling the first two shuffled spots, each a different one.
		for (int i = 0; i < validCoords.length; i++) {
			// if stoolCount == 0, break
			if (stoolCount-- <= 0)
				break;
			coord = validCoords[i];
			placeableFeature = new PlaceableFeature(stoolFeature);
			// Pairs are passed in stored order, so the first value runs from 0 to 3, matching the
			// 4 in super(4, 5).
			features.add(new PlacedItem(placeableFeature, coord[0], coord[1]));
		}
	}
	
}
