/*
 * Fills the "Tables7" pattern either with two "picnictable3x2_1" features at (0,0) and (0,3) or
 * with one "table1x3_1" at (1,1) surrounded by stools from placeSeats. Constructors taking no
 * arguments or a single woodType choose by a roll at 0.5; those taking whichFeature use it
 * directly. Only the (String, String) and (int, String) constructors pass a stoolType on; the
 * others pass null, so getStool picks. The int constructors apply no wood prefix.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

import java.util.Arrays;

public class Tables7_Stool_Placeable_FeaturePattern extends PlaceableFeaturePattern {
	
	public Tables7_Stool_Placeable_FeaturePattern() {
		super(3, 5, "Tables7");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x2_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x2_1")), 0, 3));
		}
		else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("table1x3_1")), 1, 1));
			placeSeats(null);
		}
	}
	
	public Tables7_Stool_Placeable_FeaturePattern(String woodType) {
		super(3, 5, "Tables7");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x2_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x2_1")), 0, 3));
		}
		else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_table1x3_1")), 1, 1));
			// Even when a woodType is given, the stools here come from getStool, because null is
			// passed in place of a stool name.
			placeSeats(null);
		}
	}
	
	public Tables7_Stool_Placeable_FeaturePattern(int whichFeature) {
		super(3, 5, "Tables7");
		if (whichFeature < 1 || whichFeature > 2) {
			whichFeature = Utils.randInt(1, 2);
		}
		switch(whichFeature) {
		case 1:
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x2_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x2_1")), 0, 3));
			break;
		case 2:
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("table1x3_1")), 1, 1));
			placeSeats(null);
			break;
		}
	}

	public Tables7_Stool_Placeable_FeaturePattern(String woodType, String stoolType) {
		super(3, 5, "Tables7");
		
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x2_1")), 0, 0));
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_picnictable3x2_1")), 0, 3));
		}
		else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(woodType + "_table1x3_1")), 1, 1));
			placeSeats(stoolType);
		}
	}
	
	public Tables7_Stool_Placeable_FeaturePattern(int whichFeature, String stoolType) {
		super(3, 5, "Tables7");
		// Out-of-range choices such as 0 or 3 are replaced by Utils.randInt(1, 2).
		if (whichFeature < 1 || whichFeature > 2) {
			whichFeature = Utils.randInt(1, 2);
		}
		switch(whichFeature) {
			case 1:
				features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x2_1")), 0, 0));
				features.add(new PlacedItem(new PlaceableFeature(Feature.get("picnictable3x2_1")), 0, 3));
				break;
			case 2:
				features.add(new PlacedItem(new PlaceableFeature(Feature.get("table1x3_1")), 1, 1));
				placeSeats(stoolType);
				break;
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
		byte[][] validCoords = new byte[][] {
				{ 0, 1 },
				{ 0, 2 },
				{ 0, 3 },
				{ 1, 0 },
				{ 1, 4 },
				{ 2, 1 },
				{ 2, 2 },
				{ 2, 3 }
		};
		// Arrays.asList is a view backed by validCoords, so any reordering done through it changes
		// which pairs the loop below reads first.
		Utils.shuffle(Arrays.asList(validCoords));
		// get the number of stools to place
		int seatsToPlace = Utils.randInt(1, 5);
		PlaceableFeature placeableFeature;
		Feature stoolFeature;
		// A null stoolType defers to getStool. Either way, one Feature is shared by every stool
		// placed in this call.
		if (stoolType == null) {
			stoolFeature = Feature.get(getStool());
		}
		else {
			stoolFeature = Feature.get(stoolType);
		}
		byte[] coord;
		// The loop indexes validCoords directly up to seatsToPlace, so the count must stay at or
		// below the 8 pairs. With 4, it takes the first four shuffled pairs, each a different
		// spot.
		for (int i = 0; i < seatsToPlace; i++) {
			coord = validCoords[i];
			placeableFeature = new PlaceableFeature(stoolFeature);
			features.add(new PlacedItem(placeableFeature, coord[0], coord[1]));
		}
	}
	
}
