/*
 * An item placed at a position, where the item may be a single feature or a pattern of nested
 * placements. getFeatures flattens either case into a list of features, and mirrorHorizontally
 * produces a flipped placement.
 */
package dot.mapgen3;

import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableFeaturePattern;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlacedItem {
	public MapPosition position;
	public Placeable item;
	public String eventReference;

	public PlacedItem(Placeable feature, int x, int y) {
		this.item = feature;
		this.position = new MapPosition(x,y);
	}

	@Override
	public String toString() {
		return item.toString() + "(" + this.position.x + ", " + this.position.y + ")";
	}

	/**
	 * Returns null when the item holds no feature at all.
	 */
	public PlaceableFeature getFeature() {
		ArrayList<PlaceableFeature> features = getFeatures();
		if (features.isEmpty()) {
			return null;
		}
		return features.get(0);
	}

	/**
	 * Recurses through nested patterns depth-first, keeping their order. Placeable types that are
	 * neither a feature nor a pattern give an empty list.
	 */
	public ArrayList<PlaceableFeature> getFeatures() {
		ArrayList<PlaceableFeature> features = new ArrayList<PlaceableFeature>();
		if (item instanceof PlaceableFeature) {
			features.add((PlaceableFeature)item);
			return features;
		} else if (item instanceof PlaceableFeaturePattern) {
			PlaceableFeaturePattern pattern = (PlaceableFeaturePattern)item;

			for (PlacedItem patternFeature : pattern.features) {
				features.addAll(patternFeature.getFeatures());
			}
			return features;
		} else {
			return features;
		}
	}

	/**
	 * The x position comes from MapArea.mirrorHorizontally using the item's width, and y is kept.
	 * Only eventReference is copied onto the new placement.
	 */
	public PlacedItem mirrorHorizontally(int areaWidth) {
		Placeable item = this.item.mirrorHorizontally();
		int x = MapArea.mirrorHorizontally(0, areaWidth, this.position.x, this.item.width);
		PlacedItem feature = new PlacedItem(item, x, this.position.y);
		feature.eventReference = this.eventReference;
		return feature;
	}
}
