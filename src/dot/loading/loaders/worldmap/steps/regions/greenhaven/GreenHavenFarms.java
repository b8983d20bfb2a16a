/*
 * Places three to five farms in the territory with id 1, but only once context.greenHavenCapital
 * is set. selectFarmPositions retries with shrinking spacing around towns and around each new
 * farm. _selectFarmPositions builds a fresh availability mask from heights, region borders and the
 * existing capital, towns, hamlets, dungeons, caves and temples. It then picks positions one by
 * one inside the region's bounding rectangle. Each position becomes a plain placement added to
 * context.farms.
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
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreenHavenFarms extends CreateOverworldStep
{
	private static final long	serialVersionUID	= 1584021382648503741L;

	@Override
	public String getDescription()
	{
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey()
	{
		return "GreenHavenFarms";
	}

	@Override
	public void execute(CreateOverworldContext context)
	{
		// Get some area to work with
		TerritoryGrowth newHaven = context.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);
		if(newHaven == null) { return; }
		
		CreateOverworldPlacement capital = context.greenHavenCapital;
		// The mask later blocks space around the capital; without one, the step prints a message
		// and adds no farms.
		if(capital == null)
		{
			System.out.println("Error, failed to place capital!");
			return;
		}
		
		ArrayList<MapPosition> farmPositions = selectFarmPositions(context, newHaven);
		for(MapPosition position : farmPositions)
		{
			CreateOverworldPlacement placedFarm = new CreateOverworldPlacement(position);
			context.farms.add(placedFarm);
		}
	}
	
	private ArrayList<MapPosition> selectFarmPositions(CreateOverworldContext context, TerritoryGrowth region)
	{
		// Padding tries 6, then 5, then 3. Unlike the bandit step, each of the first two tries
		// must deliver the full farmsToAdd, while the third result is returned whatever its size.
		// For example, with a draw of 5, four spots found at padding 6 are discarded and padding 5
		// is tried.
		int farmsToAdd = Utils.randInt(3, 5);
		ArrayList<MapPosition> positions = _selectFarmPositions(context, region, farmsToAdd, 6);
		if(positions.size() >= farmsToAdd) { return positions; }
		positions = _selectFarmPositions(context, region, farmsToAdd, 5);
		if(positions.size() >= farmsToAdd) { return positions; }
		positions = _selectFarmPositions(context, region, farmsToAdd, 3);
		if(positions.size() >= farmsToAdd) { return positions; }
		return positions;
	}

	private ArrayList<MapPosition> _selectFarmPositions(CreateOverworldContext context, TerritoryGrowth region, int farmsToAdd, int farmPadding)
	{
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		boolean[][] validTiles = new boolean[width][height];

		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.0,   0.95);
		WorldMapUtil.blockAllLocations(validTiles, context, 0); // Allow farms to place outside of town but stay out of it
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 1); // Allow some stray space

		// The capital keeps a fixed 8, and hamlets, dungeons and gremlin dungeons keep 3 whatever
		// the padding. Among the calls below, only towns and the spacing between new farms use
		// farmPadding.
		WorldMapUtil.blockNearbySpace(validTiles, context.greenHavenCapital, 8);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, farmPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1);
		
		MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(boundingArea);
		
		ArrayList<MapPosition> positions = new ArrayList<>();
		while(positions.size() < farmsToAdd)
		{
			MapPosition position = locationFinder.getPosition();
			// A finder with nothing left returns the farms found so far, which selectFarmPositions
			// then compares against farmsToAdd.
			if(position == null) { return positions; }
			// Each new farm blocks farmPadding around itself in the finder's mask, so the smaller
			// padding of later tries lets farms sit closer to one another and to towns.
			WorldMapUtil.blockNearbySpace(validTiles, position, farmPadding);
			positions.add(position);
		}
		
		return positions;
	}
	
}
