/*
 * Places the capital city of the territory with id 1 near the centre of that territory's tiles.
 * selectCapitalPosition tries five increasingly relaxed settings, each passing a height window and
 * a search radius to _selectCapitalPosition. That method builds an availability mask and asks a
 * location finder for one position around the region's centre. The result is added to
 * context.cities and kept in context.greenHavenCapital; the farm step requires that field, and the
 * bandit step blocks space around it.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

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

public class GreenHavenCityCapital extends CreateOverworldStep
{
	private static final long	serialVersionUID	= 3060078549568336746L;

	@Override
	public String getDescription()
	{
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey()
	{
		return "GreenHavenCityCapital";
	}

	public static final String DUNGEON_KEY = "city_greenhaven_dungeon";
	
	@Override
	public void execute(CreateOverworldContext context)
	{
		// Get some area to work with
		TerritoryGrowth greenHaven = context.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);
		if(greenHaven == null) { return; }
		
		MapPosition capitalPosition = selectCapitalPosition(context, greenHaven);
		// If all five attempts fail, nothing is added and context.greenHavenCapital is not
		// assigned here; GreenHavenFarms then stops with an error message.
		if(capitalPosition == null) { return; }
		
		CreateOverworldPlacement placedCity = new CreateOverworldPlacement(capitalPosition, DUNGEON_KEY, "overworld_greenhaven");
		
		context.cities.add(placedCity);
		context.greenHavenCapital = placedCity;
	}

	/**
	 * The attempts go from a height window of 0.05 to 0.85 with radius 4, to 0.01 to 0.85 with 8,
	 * then 0.00 to 0.95 with 12, then 0.00 to 1.0 with 16 and finally 32. The first non-null
	 * position wins, and null means all five failed.
	 */
	private MapPosition selectCapitalPosition(CreateOverworldContext context, TerritoryGrowth region)
	{
		MapPosition position = _selectCapitalPosition(context, region, 0.05, 0.85, 4);
		if(position != null) { return position; }
		position = _selectCapitalPosition(context, region, 0.01, 0.85, 8);
		if(position != null) { return position; }
		position = _selectCapitalPosition(context, region, 0.00, 0.95, 12);
		if(position != null) { return position; }
		position = _selectCapitalPosition(context, region, 0.00, 1.0, 16);
		if(position != null) { return position; }
		position = _selectCapitalPosition(context, region, 0.00, 1.0, 32);
		if(position != null) { return position; }
		return position;
	}
	private MapPosition _selectCapitalPosition(CreateOverworldContext context, TerritoryGrowth region, double minHeight, double maxHeight, int expand)
	{
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		boolean[][] validTiles = new boolean[width][height];
		
		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, minHeight, maxHeight);
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 1);
		
		// The finder here takes a validator that reads validTiles on each check, rather than
		// taking the array directly.
		MapPositionValidator validator = new MapPositionValidator()
		{
			@Override
			public boolean isValid(int x, int y)
			{
				return validTiles[x][y];
			}
		};
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validator);
		
		// The search window is centred on the region's centre point and grows with expand, so
		// expand 4 stays close to the centre while 32 reaches much further. blockOutsideRegions
		// with 1 still limits how far outside the territory a result can fall.
		MapPosition centerMass = MapUtil.getCenter(region.tiles);
		MapArea centerRegion = centerMass.createArea(expand, expand);
		locationFinder.restrictArea(centerRegion);
		
		return locationFinder.getPosition();
	}
}
