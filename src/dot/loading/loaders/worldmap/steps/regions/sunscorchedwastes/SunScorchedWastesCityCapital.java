/*
 * Chooses and places the capital city of the region with territory id 3. selectCapitalPosition
 * makes up to five searches. Each search builds a fresh mask of unblocked tiles inside the
 * territory within given height bounds and looks only in a box built around the centre of the
 * region's tiles. The first position found becomes a city placement, added to context.cities and
 * stored as context.sunScorchedWastesCapital for later steps.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.TileMap;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class SunScorchedWastesCityCapital extends CreateOverworldStep {
	private static final long serialVersionUID = 5271078599403713395L;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey() {
		return "SunScorchedWastesCityCapital";
	}
	
	@Override
	public void execute(CreateOverworldContext context) {
		TerritoryGrowth sunScorchedWastes = context.regions.stream()
			.filter((TerritoryGrowth x)->x.territoryId == 3)
			.findFirst()
			.orElse(null);
		
		if (sunScorchedWastes == null) {
			return;
		}
		
		MapPosition capitalPosition = selectCapitalPosition(context, sunScorchedWastes);
		// If every search fails, nothing is placed and sunScorchedWastesCapital is left as it was
		// before this step.
		if (capitalPosition == null) {
			return;
		}
		CreateOverworldPlacement placedCity = new CreateOverworldPlacement(capitalPosition, "city_aridax_dungeon", "overworld_aridax");
		context.cities.add(placedCity);
		context.sunScorchedWastesCapital = placedCity;
	}
	
	/**
	 * Each fallback widens the height range and grows the box: 0.05 to 0.85 with 4, 0.01 to 0.85
	 * with 8, 0.0 to 0.95 with 12, then the full 0 to 1 range with 16 and finally 32. The first
	 * non-null result wins, and null comes back only after all five fail.
	 */
	private MapPosition selectCapitalPosition(CreateOverworldContext context, TerritoryGrowth region) {
		MapPosition position;
		
		position = _selectCapitalPosition(context, region, 0.05, 0.85, 4);
		if (position != null) return position;
		
		position = _selectCapitalPosition(context, region, 0.01, 0.85, 8);
		if (position != null) return position;
		
		position = _selectCapitalPosition(context, region, 0.0, 0.95, 12);
		if (position != null) return position;
		
		position = _selectCapitalPosition(context, region, 0, 1, 16);
		if (position != null) return position;
		
		position = _selectCapitalPosition(context, region, 0, 1, 32);
		if (position != null) return position;
		
		return position;
	}
	
	private MapPosition _selectCapitalPosition(CreateOverworldContext context, TerritoryGrowth region, double minHeight, double maxHeight, int expand) {
		TileMap map = context.map;
		
		int width = map.width;
		int height = map.height;
		
		// A new mask per call means a loose retry is not affected by the stricter height bounds of
		// an earlier try.
		boolean validTiles[][] = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);
		
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, minHeight, maxHeight);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 3);
		
		MapPositionValidator validator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return validTiles[x][y];
			}
		};
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validator);
		
		// expand sets both dimensions of the box around this centre point, so the first try
		// searches with 4 and the last with 32.
		MapPosition centerMass = MapUtil.getCenter(region.tiles);
		MapArea centerRegion = centerMass.createArea(expand, expand);
		locationFinder.restrictArea(centerRegion);
		
		MapPosition position = locationFinder.getPosition();
		
		return position;
	}
}
