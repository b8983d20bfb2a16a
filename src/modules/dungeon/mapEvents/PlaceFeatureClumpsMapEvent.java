/*
 * Scatters clumps of features across a generated map. A number of clumps is rolled; each clump
 * gets an anchor tile chosen from a spawn area, and then several features are placed at tiles
 * picked inside a small clump rectangle starting at that anchor. The spawn area is either the
 * whole map minus padding or, when surrounding buildings, a strip around a random room's edge. One
 * validator per clump combines floor-style, spawn, indoor, footprint and optional height checks,
 * and it governs both the anchor and every feature spot. Settings come from params in create or
 * from the setters.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class PlaceFeatureClumpsMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -412183079387619317L;
	/**
	 * Used when no features list is given; _execute falls back to the list's first entry when this
	 * is null.
	 */
	public Feature feature;
	/**
	 * Optional second feature, chosen half the time by selectFeature when no list is set.
	 */
	public Feature featureAlt;
	public int clumpWidth;
	public int clumpHeight;
	public int minimumFeaturesPerClump;
	public int maximumFeaturesPerClump;
	public int minimumClumpsToPlace;
	public int maximumClumpsToPlace;
	private int outerPadding;
	private boolean surroundBuildings;
	// leaves a space around each spawned feature
	private int featurePadding;
	public int maxHeight;
	public int minHeight;
	/**
	 * A value of -1 or 0 disables the floor-style check, since the validators apply it only when
	 * positive.
	 */
	public int restrictTileId;

	/**
	 * When non-empty, selectFeature draws from this list instead of feature and featureAlt.
	 */
	private ArrayList<Feature> features;

	public PlaceFeatureClumpsMapEvent() {
		super("PlaceFeatureClumps");
		minHeight = -1;
		maxHeight = -1;
		restrictTileId = -1;
	}

	public PlaceFeatureClumpsMapEvent(Feature feature, int clumpWidth, int clumpHeight, int minimumFeaturesPerClump,
			int maximumFeaturesPerClump, int minimumClumpsToPlace, int maximumClumpsToPlace) {
		super("PlaceFeatureClumps");
		this.feature = feature;
		this.clumpWidth = clumpWidth;
		this.clumpHeight = clumpHeight;
		this.minimumFeaturesPerClump = minimumFeaturesPerClump;
		this.maximumFeaturesPerClump = maximumFeaturesPerClump;
		this.minimumClumpsToPlace = minimumClumpsToPlace;
		this.maximumClumpsToPlace = maximumClumpsToPlace;
		minHeight = -1;
		maxHeight = -1;
		restrictTileId = -1;
	}

	@Override
	public MapgenEvent create(Params params) {
		PlaceFeatureClumpsMapEvent mapgenEvent = new PlaceFeatureClumpsMapEvent();

		String featureParam = params.getStr("feature", null);
		if(featureParam != null) {
			mapgenEvent.feature = Feature.get(featureParam);
		}

		String featuresParam = params.getStr("features", null);
		if(featuresParam != null) {
			ArrayList<Feature> features = StringUtils.commaSplit(featuresParam, (key) -> {
				return Feature.getSafe(key);
			});
			
			mapgenEvent.features = features;
		}

		// Range strings are split into a minimum and maximum by StringUtils. featuresPerClump
		// defaults to one feature per clump, while clumpsToPlace is read without a default.
		String featuresPerClumpParam = params.getStr("featuresPerClump", "1");
		mapgenEvent.minimumFeaturesPerClump = StringUtils.getMinimum(featuresPerClumpParam);
		mapgenEvent.maximumFeaturesPerClump = StringUtils.getMaximum(featuresPerClumpParam);

		String clumpsToPlaceParam = params.getStr("clumpsToPlace");
		mapgenEvent.minimumClumpsToPlace = StringUtils.getMinimum(clumpsToPlaceParam);
		mapgenEvent.maximumClumpsToPlace = StringUtils.getMaximum(clumpsToPlaceParam);

		mapgenEvent.surroundBuildings = params.getBoolean("surroundBuildings", false);

		// A tileRestriction texture name that resolves overrides this numeric id.
		mapgenEvent.restrictTileId = params.getInt("restrictTileId", -1);

		String tileRestriction = params.getStr("tileRestriction", null);
		if(tileRestriction != null) {
			FloorTexture floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);
			if(floorStyle!= null) {
				mapgenEvent.restrictTileId = floorStyle.id;
			}
		}
		mapgenEvent.clumpWidth = params.getInt("clumpWidth", 1);
		// A clump dimension above 8 aborts event creation with a RuntimeException.
		if (mapgenEvent.clumpWidth > 8) {
			throw new RuntimeException("Maximum clump size is 8");
		}
		mapgenEvent.clumpHeight = params.getInt("clumpHeight", 1);
		if (mapgenEvent.clumpHeight > 8) {
			throw new RuntimeException("Maximum clump size is 8");
		}
		mapgenEvent.outerPadding = params.getInt("outerPadding", 0);
		mapgenEvent.featurePadding = params.getInt("featurePadding", 0);
		// A value of -1 leaves that height bound unset.
		mapgenEvent.maxHeight = params.getInt("maxHeight", -1);
		mapgenEvent.minHeight = params.getInt("minHeight", -1);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		if (feature == null) {
			// The footprint below always uses this feature's size, even when the list holds
			// features of other sizes.
			feature = features.get(0);
		}
		System.out.println("== Place Feature Clump " + feature.name);
		int clumpsToPlace = Utils.randInt(minimumClumpsToPlace, maximumClumpsToPlace);

		// Keeps anchors away from the right and bottom edges so the clump fits. The third and
		// fourth values subtract the clump size, one tile and the outer padding; for example,
		// width 50, clumpWidth 3 and outerPadding 2 give 44.
		MapArea spawnArea = new MapArea(outerPadding, outerPadding, context.width - clumpWidth - 1 - outerPadding,
				context.height - clumpHeight - 1 - outerPadding);
		// The footprint grows by the padding on every side; for example, a 2x1 feature with
		// featurePadding 1 becomes 4x3.
		MapSize featureSize = new MapSize(feature.width + featurePadding*2, feature.height + featurePadding*2);
		if (surroundBuildings) {
			for (int x = 0; x < clumpsToPlace; x++) {
				// Failures in this branch are not logged; placeSurroundClump retries instead.
				placeSurroundClump(service, context, featureSize);
			}
		} else {
			for (int x = 0; x < clumpsToPlace; x++) {
				boolean didPlace = placeClump(service, context, spawnArea, featureSize, featurePadding);
				if (!didPlace) {
					Logger.information("Failed to find a valid location for clump");
				}
			}
		}

	}

	private void placeSurroundClump(GameContextService service, MapGenContext context, MapSize spawnFeatureSize) {
		// Tries up to five random rooms, each time taking a strip of the room's perimeter area
		// from MapUtil.getRandomPerimeterArea, and stops at the first successful clump. It returns
		// at once when no room can be chosen.
		int metaAttempts = 0;
		boolean didPlace;
		do {
			MapRoom selectedRoom = Utils.randomItem(context.rooms);
			if (selectedRoom == null) {
				return;
			}
			MapArea spawnArea = MapUtil.getRandomPerimeterArea(selectedRoom.mapArea(), 5);
			didPlace = placeClump(service, context, spawnArea, spawnFeatureSize, featurePadding);
			metaAttempts++;
		} while (!didPlace && metaAttempts < 5);

	}

	/*
	 * Selects a spawn tile from the supplied area, then places up to the rolled number of
	 * features within the clump area starting at that tile, stopping early when no valid
	 * spot remains. Features are offset by the padding. Returns false if no clump position is found.
	 */
	private boolean placeClump(GameContextService service, MapGenContext map, MapArea spawnArea, MapSize spawnFeatureSize, int featurePadding) {
		TileSelectionService tileSelectionService = service.tileSelectionService;
		// The same validator checks the anchor and every feature spot, so they share the floor,
		// spawn and height rules.
		MapPositionValidator validator = getValidator(service, map, spawnFeatureSize);

		MapPosition clumpPosition = tileSelectionService.selectSpawnTile(map, spawnArea, spawnFeatureSize, validator);

		if (clumpPosition == null) {
			return false;
		}

		MapSize clumpSize = new MapSize(clumpWidth, clumpHeight);

		// The clump rectangle starts at the anchor, so features spread right and down from it by
		// up to the clump size.
		MapArea clumpArea = new MapArea(clumpPosition, clumpSize);

		int featuresToSpawn = Utils.randInt(minimumFeaturesPerClump, maximumFeaturesPerClump);
		for (int x = 0; x < featuresToSpawn; x++) {
			MapPosition selectedSpot = tileSelectionService.selectSpawnTile(map, clumpArea, spawnFeatureSize, validator);
			if (selectedSpot == null) {
				break;
			}
			// Shifting by the padding puts the feature inside its padded footprint, so the padding
			// margin lies around it on every side.
			map.tryAdd(selectFeature(), selectedSpot.x + featurePadding, selectedSpot.y + featurePadding);
		}
		// Reports success once an anchor exists, even if no feature spot was found.
		return true;
	}

	private Feature selectFeature() {
		// A non-empty list takes priority. Otherwise selectFeature returns feature alone, or flips
		// a coin between feature and featureAlt when featureAlt is set.
		if (features != null && !features.isEmpty()) {
			return Utils.randomItem(features);
		}
		
		if (featureAlt == null) {
			return feature;
		}
		
		if (Utils.randBoolean()) {
			return feature;
		}
		return featureAlt;
	}

	/**
	 * Returns a validator to check if a tile is valid to spawn a feature on.
	 * <p>
	 * Checks the feature size to verify that the full feature size will fit in the
	 * spot, and the height limits if any are set.
	 * <p>
	 * If anything is blocked, returns false;
	 * 
	 * @return validator
	 */
	private MapPositionValidator getValidator(GameContextService service, MapGenContext map, MapSize spawnFeatureSize) {
		
		MapPositionValidator defaultValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				// Used for 1x1 footprints: it checks floor style, spawn validity and that the tile
				// is outdoors.
				if(restrictTileId > 0) {
					if(map.floorStyle[x][y] != restrictTileId) {
						return false;
					}
				}
				
				return map.isValidSpawn(x, y) && !map.isIndoors[x][y];
			}
		};
		MapPositionValidator heightValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				// Without a height map no height limit can apply, so every tile passes.
				if(map.heightMap == null) {
					return true;
				}
				
				// Each bound is checked only when set; with minHeight 2, a tile at height 1 fails.
				if(minHeight != -1) {
					if(map.heightMap[x][y] < minHeight) {
						return false;
					}
				}
				
				if(maxHeight != -1) {
					if(map.heightMap[x][y] > maxHeight) {
						return false;
					}
				}
				
				return true;
			}
		};
		int placementWidth = spawnFeatureSize.width;
		int placementHeight = spawnFeatureSize.height;
		MapPositionValidator sizeValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				// For larger footprints, only the anchor tile's floor style is checked, while
				// every tile of the footprint must pass isValidSpawn. No indoor check is made
				// here.
				if(restrictTileId > 0) {
					if(map.floorStyle[x][y] != restrictTileId) {
						return false;
					}
				}
				for (int xAdd = 0; xAdd < placementWidth; xAdd++) {
					for (int yAdd = 0; yAdd < placementHeight; yAdd++) {
						if (!map.isValidSpawn(x + xAdd, y + yAdd)) {
							return false;
						}
					}
				}
				return true;
			}
		};
		
		
		MapPositionValidator baseValidator = null;
		if(placementWidth <=1 && placementHeight <= 1) {
			baseValidator = defaultValidator;
		} else {
			baseValidator = sizeValidator;
		}
		
		// Height checks are added only when at least one bound is set.
		if(maxHeight == -1 && minHeight == -1) {
			return baseValidator;
		}
		
		// Copied into an effectively final local so the anonymous class can capture it.
		MapPositionValidator finalBaseValidator = baseValidator;
		return new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return finalBaseValidator.isValid(x, y) && heightValidator.isValid(x, y);
			}
		};
	}

	/**
	 * Setters for configuring the event in code rather than through create.
	 */
	public void clumpsToPlace(int min, int max) {
		this.minimumClumpsToPlace = min;
		this.maximumClumpsToPlace = max;
	}

	public void featuresPerClump(int min, int max) {
		this.minimumFeaturesPerClump = min;
		this.maximumFeaturesPerClump = max;
	}

	public void clumpSize(int width, int height) {
		this.clumpWidth = width;
		this.clumpHeight = height;
	}

	@Override
	protected String getDebugDescription() {
		// Falls back to the first list feature when no single feature is set, and to "unknown"
		// when neither exists.
		String featureName = "unknown";
		if (feature != null) {
			featureName = feature.name;
		} else if (features != null && !features.isEmpty()) {
			featureName = features.get(0).name;
		}
		return key + " (" + featureName + ")";
	}

	public void featurePadding(int i) {
		this.featurePadding = i;
	}

}
