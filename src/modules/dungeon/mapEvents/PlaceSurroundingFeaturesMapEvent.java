package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/*
	Places groups of features around any occurrence of a specific feature.
	
	'targetFeature' is the anchor feature to surround.
	'surroundFeatures' is the comma-separated list of features to place around it.
	'surroundPerTarget' controls how many features are placed per target instance.
	'maxDistance' controls how far away from the target the surrounding features can be placed.
*/
public class PlaceSurroundingFeaturesMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -412183079387619318L;
	
	private Feature targetFeature;
	private ArrayList<Feature> surroundFeatures;
	
	private int minSurroundPerTarget;
	private int maxSurroundPerTarget;
	private int maxDistance;
	
	public PlaceSurroundingFeaturesMapEvent() {
		super("PlaceSurroundingFeatures");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		PlaceSurroundingFeaturesMapEvent mapgenEvent = new PlaceSurroundingFeaturesMapEvent();
		
		// The feature we are surrounding
		String targetFeatureParam = params.getStr("targetFeature", null);
		if (targetFeatureParam != null) {
			mapgenEvent.targetFeature = FeatureBank.instance.getSafe(targetFeatureParam);
		}
		
		// Comma-separated list of features to place around the target
		String surroundFeaturesParam = params.getStr("surroundFeatures", null);
		if (surroundFeaturesParam != null) {
			ArrayList<Feature> features = StringUtils.commaSplit(surroundFeaturesParam, key -> Feature.getSafe(key));
			mapgenEvent.surroundFeatures = features;
		}
		
		// How many surrounding features to place per target instance
		String surroundPerTargetParam = params.getStr("surroundPerTarget", "2-4");
		mapgenEvent.minSurroundPerTarget = StringUtils.getMinimum(surroundPerTargetParam);
		mapgenEvent.maxSurroundPerTarget = StringUtils.getMaximum(surroundPerTargetParam);
		
		// How far from the target to place surrounding features
		mapgenEvent.maxDistance = params.getInt("maxDistance", 2);
		
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		// create leaves these null when a parameter is absent or the target lookup fails. An empty
		// list gives nothing to pick from.
		if (targetFeature == null || surroundFeatures == null || surroundFeatures.isEmpty()) {
			Logger.warning("PlaceSurroundingFeaturesMapEvent: missing targetFeature or surroundFeatures");
			return;
		}
		
		System.out.println("== Place Surrounding Features around " + targetFeature.name);
		
		// Find all placed features that match the target
		ArrayList<MapPosition> targetPositions = new ArrayList<>();
		// Anchors are gathered before anything is placed. Only target features present before this
		// event get surrounded.
		for (PlacedItem placedItem : context.placedFeatures) {
			PlaceableFeature placeableFeature = placedItem.getFeature();
			if (placeableFeature == null || placeableFeature.feature == null) continue;
			
			// Check if this is the target feature
			if (!placeableFeature.feature.is(targetFeature.key)) continue;
			
			targetPositions.add(placedItem.position);
		}
		
		// Place surrounding features around each target
		for (MapPosition targetPos : targetPositions) {
			int featuresToPlace = Utils.randInt(minSurroundPerTarget, maxSurroundPerTarget);
			int placedCount = 0;
			
			// Try to place surrounding features near the target
			int attempts = 0;
			// Every rejected try uses an attempt, whether from a zero offset, out of bounds or an
			// invalid spawn. With 3 to place, 15 tries are allowed and fewer may land. A roll of 0
			// places nothing.
			int maxAttempts = featuresToPlace * 5;  // Allow multiple attempts per feature
			
			while (placedCount < featuresToPlace && attempts < maxAttempts) {
				attempts++;
				
				// Pick a random offset within maxDistance
				int distance = Utils.randInt(1, maxDistance);
				int offsetX = Utils.randInt(-distance, distance);
				int offsetY = Utils.randInt(-distance, distance);
				
				// Skip if offset is zero (don't place on target)
				if (offsetX == 0 && offsetY == 0) continue;
				
				int targetX = targetPos.x + offsetX;
				int targetY = targetPos.y + offsetY;
				
				// Check bounds and validity
				if (targetX < 0 || targetX >= context.width || targetY < 0 || targetY >= context.height) continue;
				if (!context.isValidSpawn(targetX, targetY)) continue;
				
				// Pick a random feature to place
				Feature featureToPlace = Utils.randomItem(surroundFeatures);
				
				// Place the feature
				context.tryAdd(featureToPlace, targetX, targetY);
				// Counted whether or not tryAdd accepted the feature.
				placedCount++;
			}
		}
	}
}
