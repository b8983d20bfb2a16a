/*
 * Builds a 4 by 3 cave-in pattern: one big boulder at (1,0), then a random number of small rocks
 * on shuffled cells. Each rock name is drawn by shuffling a fresh local array and taking its first
 * entry, so repeated calls can return the same name.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

import java.util.Arrays;

public class CaveInNorthEast_Placeable_FeaturePattern extends PlaceableFeaturePattern {

	public CaveInNorthEast_Placeable_FeaturePattern(){
		super(4, 3, "CaveIn");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(getBigRock())), 1, 0));
		placeRocks();
	}
	
	// Scatters a random number of small rocks over shuffled free cells
	private void placeRocks() {
		// These are the cells of the x=0 column and the y=2 row. The boulder's cell (1,0) is not
		// among them.
		int validCoords[][] = {{ 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 3, 2 }};
		
		// Arrays.asList is backed by the array, so the shuffle reorders validCoords itself before
		// the loop reads it.
		Utils.shuffle(Arrays.asList(validCoords));
		
		int count = Utils.randInt(1, 5);
		// Places count rocks, capped at six. Example: with count 3 the checks see 3, 2 and 1 and
		// place a rock each time, then see 0 and stop.
		for (int coord[] : validCoords) {
			if (count-- <= 0)
				break;
			features.add(new PlacedItem(new PlaceableFeature(Feature.get(getSmallRock())), coord[0], coord[1]));	
		}
	}
	
	private static String getBigRock() {
		String bigRocks[] = {"mountain_bigboulder_01_seethrough",
				"mountain_bigboulder_02_seethrough"};
		
		Utils.shuffle(Arrays.asList(bigRocks));
		return bigRocks[0];
	}
	
	private static String getSmallRock() {
		String smallRocks[] = {"mountain_smallboulder_01", 
				"mountain_rock_01", "mountain_rock_02"};
		
		Utils.shuffle(Arrays.asList(smallRocks));
		return smallRocks[0];
	}
}
