/*
 * Lays out the "SatuesColumns" row pattern: wall torches at (0,0) and (4,0), and statues named by
 * MapUtil.getStatue at (1,0) and (3,0). Each statue slot calls MapUtil.getStatue separately.
 * Position (2,0) is filled or left alone by a random roll.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

public class SatuesColumns2_PlaceableFeaturePattern extends PlaceableFeaturePattern {
	
	@SuppressWarnings("unused")
	public SatuesColumns2_PlaceableFeaturePattern() {
		super(5, 1, "SatuesColumns");
		
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_walltorch_north")),0,0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getStatue())),1,0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get(MapUtil.getStatue())),3,0));
		features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_walltorch_north")),4,0));
		
		double featureRoll = 0.0;
		featureRoll = Utils.randFloat();
		// Position (2,0) depends on the roll: at or below 0.25 nothing is added there, up to 0.5
		// it gets a third torch, up to 0.75 a stool, and above that a chest stocked from the
		// "crypt_chest_room" loot table.
		if (featureRoll <= 0.25) {
			
		} else if (featureRoll <= 0.5) {
			featureRoll = Utils.randFloat();
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("desertcrypt_walltorch_north")),2,0));
			
		} else if (featureRoll <= 0.75) {
			featureRoll = Utils.randFloat();
			if (featureRoll <= 0.5) {
				features.add(new PlacedItem(new PlaceableFeature(Feature.get("darkwood_stool_01")),2,0));
			} else {
				features.add(new PlacedItem(new PlaceableFeature(Feature.get("darkwood_stool_02")),2,0));
			}
		} else {
			features.add(new PlacedItem(new PlaceableFeature(Feature.get("darkwood_smallchest"),LootTableBank.instance.get("crypt_chest_room")),2,0));
		}
	}
	
}
