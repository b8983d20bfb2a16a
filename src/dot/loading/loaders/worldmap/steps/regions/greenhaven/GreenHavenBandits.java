/*
 * Places bandit strongholds inside the territory whose id is 1. It picks a random batch of
 * positions against an availability mask. Between one and three of them become large red castles
 * and the rest small ones. Each is added to context.dungeons with a generated castle name and a
 * bandit faction influence. selectBanditPositions retries with less spacing when too few spots
 * turn up. _selectBanditPositions builds a fresh mask from places already stored in the context,
 * such as the capital, towns, farms, caves and earlier dungeons, so the result depends on what
 * earlier steps have filled in.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeonInfluence;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreenHavenBandits extends CreateOverworldStep
{
	private static final long	serialVersionUID	= 5306627083573588860L;
	@Override
	public String getDescription()
	{
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey()
	{
		return "GreenHavenBandits";
	}

	@Override
	public void execute(CreateOverworldContext context)
	{
		// Get some area to work with
		TerritoryGrowth newHaven = context.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);
		// Without that territory nothing is placed and the context is left untouched.
		if(newHaven == null) { return; }
		
		// Get area to place bandits
		ArrayList<MapPosition> banditPositions = selectBanditPositions(context, newHaven);
		
		// If the list holds no more positions than the drawn count, only one large castle is made,
		// so at least one small castle remains whenever two or more positions exist. For example,
		// 2 positions with a draw of 2 gives 1 large and 1 small.
		int largeCastleCount = Utils.randInt(1, 3);
		if(banditPositions.size() <= largeCastleCount)
			largeCastleCount = 1;
		// The chosen large-castle positions are taken out of banditPositions, so the following
		// loop turns only the leftovers into small castles and no position gets both.
		ArrayList<MapPosition> largeCastles = Utils.randomItemsAndTakeOut(banditPositions, largeCastleCount);
		for(MapPosition position : largeCastles)
		{
			CreateOverworldPlacedDungeon placedBandit = new CreateOverworldPlacedDungeon(position, "bandit_2", "overworld_castle_large_red");
			// Large castles carry influence 100, twice the 50 given to small ones.
			placedBandit.factionInfluence = new CreateOverworldPlacedDungeonInfluence("bandit", 100);
			placedBandit.name = NameGenerator.castleNameText();
			context.dungeons.add(placedBandit);
		}
		for(MapPosition position : banditPositions)
		{
			CreateOverworldPlacedDungeon placedBandit = new CreateOverworldPlacedDungeon(position, "bandit_1", "overworld_castle_small_red");
			placedBandit.factionInfluence = new CreateOverworldPlacedDungeonInfluence("bandit", 50);
			placedBandit.name = NameGenerator.castleNameText();
			context.dungeons.add(placedBandit);
		}
	}

	/**
	 * Asks for 3 to 5 positions with padding 2, then 1, then 0. The padding-2 result is kept only
	 * with at least 3 positions and the padding-1 result with at least 2. The padding-0 result is
	 * returned whatever its size, possibly empty.
	 */
	private ArrayList<MapPosition> selectBanditPositions(CreateOverworldContext context, TerritoryGrowth region)
	{
		int banditsToAdd = Utils.randInt(3, 5);
		ArrayList<MapPosition> positions = _selectBanditPositions(context, region, banditsToAdd, 2);
		if(positions.size() >= 3) { return positions; }
		positions = _selectBanditPositions(context, region, banditsToAdd, 1);
		if(positions.size() >= 2) { return positions; }
		positions = _selectBanditPositions(context, region, banditsToAdd, 0);
		if(positions.size() >= 2) { return positions; }
		return positions;
	}
	private ArrayList<MapPosition> _selectBanditPositions(CreateOverworldContext context, TerritoryGrowth region, int banditsToAdd, int banditPadding)
	{
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		boolean[][] validTiles = new boolean[width][height];
		
		// The mask starts all valid and each call below removes tiles. banditPadding widens the
		// distance for towns, hamlets, farms, dungeons, temples and the starter castle, so padding
		// 2 gives 4 around towns and 3 around temples. The capital, caves, gremlin dungeons and
		// roads keep fixed distances.
		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.0,   0.95);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 7); // Allow some stray space
		WorldMapUtil.blockAllLocations(validTiles, context, 0); // Allow bandits to place outside of town but stay out of it
		WorldMapUtil.blockNearbySpace(validTiles, context.greenHavenCapital, 3+3);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 2+banditPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 2+banditPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 2+banditPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 2+banditPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1+banditPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.starterCastle, 1+banditPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 3);
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 2);

		// Candidates are limited to the rectangle enclosing the region's tiles; within it, the
		// mask decides which tiles still qualify.
		MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(boundingArea);
		
		ArrayList<MapPosition> positions = new ArrayList<>();
		while(positions.size() < banditsToAdd)
		{
			MapPosition position = locationFinder.getPosition();
			// A finder with nothing left ends the batch early, so the list can be shorter than
			// banditsToAdd.
			if(position == null) { return positions; }
			// Blocks space around each pick in the same mask the finder was built on, before
			// asking for the next one.
			WorldMapUtil.blockNearbySpace(validTiles, position, banditPadding);
			positions.add(position);
		}
		
		return positions;
	}

}
