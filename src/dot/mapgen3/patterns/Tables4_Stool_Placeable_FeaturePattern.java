/*
 * Fills the "Tables4" pattern in one of two ways: two "picnictable2x3_1" features at (0,0) and
 * (3,0), or one table from getTable at (1,1) ringed by stools from placeSeats. The no-argument and
 * wood/stool constructors choose by a roll at 0.5, while the int constructor uses its argument.
 * Wood variants prefix table names with woodType and an underscore. A null stoolType lets getStool
 * pick the stool.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

import java.util.Arrays;

public class Tables4_Stool_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public Tables4_Stool_Placeable_FeaturePattern() {
		
		super(5, 3, "Tables4");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable2x3_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable2x3_1")), 3, 0));
		}
		else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(getTable())), 1, 1));
			placeSeats(null);
		}
	}
	
	public Tables4_Stool_Placeable_FeaturePattern(String woodType, String stoolType) {
		
		super(5, 3, "Tables4");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable2x3_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable2x3_1")), 3, 0));
		}
		else {
			// With woodType "w" and a getTable roll at or below 0.5, this looks up "w_table3x1_1".
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_" + getTable())), 1, 1));
			placeSeats(stoolType);
		}
	}
	
	public Tables4_Stool_Placeable_FeaturePattern(int whichFeature) {
		super(5, 3, "Tables4");
		// Any value other than 1 or 2 is replaced by Utils.randInt(1, 2), so 0 and 7 both mean
		// pick at random.
		if (whichFeature < 1 || whichFeature > 2) {
			whichFeature = Utils.randInt(1, 2);
		}
		switch(whichFeature) {
		case 1:
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable2x3_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable2x3_1")), 3, 0));
			break;
		case 2:
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(getTable())), 1, 1));
			placeSeats(null);
			break;
		}
	}
	
	// 1 out of 2 chance of being either table 1 or table 2
	private static String getTable() {
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			return "table3x1_1";
		} 
		
		return "table3x1_2";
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
		byte[][] validCoords = {{0,1},{0,2},{0,3},{1,0},{1,4},{2,1},{2,2},{2,3}};
		// shuffle coordinates
		Utils.shuffle(Arrays.asList(validCoords));
		// get the number of stools to place
		int stoolCount = Utils.randInt(1, 5);
		PlaceableFeature placeableFeature;
		// The stool name is resolved once, so every stool placed in one call shares one Feature.
		// Only a null stoolType defers to getStool.
		if (stoolType == null) stoolType = getStool();
		Feature stoolFeature = Feature.get(stoolType);
		byte[] coord;
		// stoolCount is tested before it is decremented: a count of 3 passes at 3, 2 and 1 and
		// breaks at 0, placing three stools on the first three shuffled spots. No spot is used
		// twice.
		for (int i = 0; i < validCoords.length; i++) {
			// if stoolCount == 0, break
			if (stoolCount-- <= 0)
				break;
			coord = validCoords[i];
			placeableFeature = new PlaceableFeature(stoolFeature);
			// coord[1] goes first here, which puts the values 0 to 4 in the first argument,
			// matching the 5 in super(5, 3).
			features.add(new PlacedItem(placeableFeature, coord[1], coord[0]));
		}
	}
	
}
