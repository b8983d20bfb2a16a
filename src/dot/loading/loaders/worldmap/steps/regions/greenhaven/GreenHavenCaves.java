/*
 * Places two to four caves in the territory with id 1, on mountain tiles that lie next to tall
 * mountain terrain. execute builds the candidate mask by hand inside the region's bounding
 * rectangle. It then removes tiles near existing settlements, dungeons, temples, roads and the
 * starter castle. A location finder picks positions one at a time, and each is added straight to
 * context.caves. An optional pause after every pick, chosen through the constructor, can be cut
 * short by the inherited quit flag.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCave;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreenHavenCaves extends CreateOverworldStep
{
	private static final long	serialVersionUID	= -1176135957851713806L;
	/**
	 * Set once at construction; the no-argument constructor leaves it false, so no pause happens.
	 */
	private final boolean shouldSleep;
	
	@Override
	public String getDescription()
	{
		return JavaScanner.M("placing caves");
	}
	
	@Override
	public String getKey()
	{
		return "GreenHavenCaves";
	}
	
	public GreenHavenCaves()
	{
		shouldSleep = false;
	}
	
	public GreenHavenCaves(boolean shouldSleep)
	{
		this.shouldSleep = shouldSleep;
	}
	
	@Override
	public void execute(CreateOverworldContext context)
	{
		// Get some area to work with
		TerritoryGrowth newHaven = context.regions.stream()
			.filter(region -> region.territoryId == 1)
			.findFirst().orElse(null);
		if(newHaven == null) { return; }
		
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		// Unlike the other steps, the mask is not set valid first. Java starts it all false, and
		// only tiles inside the bounding rectangle that pass the terrain test are switched on.
		boolean[][] validTiles = new boolean[width][height];
		
		// Pick candidates
		int count = 0;
		MapArea boundingArea = MapUtil.getBoundingArea(newHaven.tiles);
		for(int x = boundingArea.x1(); x < boundingArea.x2(); x++)
		{
			for(int y = boundingArea.y1(); y < boundingArea.y2(); y++)
			{
				validTiles[x][y] = false;
				if(map.floorStyle[x][y] == FloorStyle.OverworldMountain.value)
				{
					// Caves will be near a mountain but not directly in it.
					boolean isNearby = MapUtil.terrainIsNearby(FloorStyle.OverworldTallMountain, map, x, y);
					if(isNearby)
					{
						count++;
						validTiles[x][y] = true;
					}
				}
			}
		}
		// These calls run after the terrain scan, so they can only remove candidates.
		// blockOutsideRegions with 1 allows less stray space than the 7 used for bandits.
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.starterCastle, 2);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 1);
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 1);
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(boundingArea);
		
		ArrayList<CreateOverworldPlacement> caves = context.caves;
		
		int added = 0;
		// The loop ends when max caves are added or the finder returns null, so fewer than max can
		// be placed. For example, a draw of 4 with only two fitting spots adds two.
		int max = Utils.randInt(2, 4);
		while(true)
		{
			MapPosition position = locationFinder.getPosition();
			if(position == null) { return; }
			// With shouldSleep set, each pick waits through Utils.sleep(120) and then checks quit;
			// on quit the step returns before adding that cave.
			if(shouldSleep)
			{
				Utils.sleep(120);
				if(quit) { return; }
			}
			// Blocks a distance of 2 around the pick in the finder's mask before the next pick is
			// requested.
			WorldMapUtil.blockNearbySpace(validTiles, position, 2);
			CreateOverworldPlacedCave cave = new CreateOverworldPlacedCave(position);
			caves.add(cave);
			
			added++;
			if(added >= max) { return; }
		}
	}
}
