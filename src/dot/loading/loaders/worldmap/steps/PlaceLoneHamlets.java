/*
 * Places up to seven hamlets on open ground and appends them to the context's hamlets list. The
 * ground must be away from existing settlements, dungeons, caves and roads, and outside the
 * territories of regions 1, 2, 3 and 5. One validity grid is built from the blocked tiles, a
 * height window of 0 to 0.95 and fixed clearance radii. Candidates are sampled on a grid and a
 * random seven are kept, with no loop that relaxes the rules.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceLoneHamlets extends CreateOverworldStep{

	private static final long serialVersionUID = 698712116396729280L;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing castles");
	}

	@Override
	public String getKey() {
		return "PlaceLoneHamlets";
	}
	
	/** If true, sleep for 30 ms after each hamlet is placed */
	private final boolean shouldSleep;
	
	public PlaceLoneHamlets()
	{
		this.shouldSleep = false;
	}
	
	public PlaceLoneHamlets(boolean sleepParam)
	{
		this.shouldSleep = sleepParam;
	}
	
	@Override
	public void execute(CreateOverworldContext CreateOverworld) {
		//try to place hamlets
		
		TileMap map = CreateOverworld.map;
		int width = map.width;
		int height = map.height;
		
		boolean[][] invalid = new boolean[width][height];
		
		WorldMapUtil.setValid(invalid);
		WorldMapUtil.blockBlockedTiles(invalid, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(invalid, CreateOverworld.heightMap, 0.00, 0.95);
		
		// Existing hamlets are masked before the new ones are added, so spacing among the hamlets
		// placed in this run comes only from the grid sampling below.
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.hamlets, 8);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.farms, 8);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.towns, 8);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.cities, 10);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.temples, 3);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.gremlinDungeons, 5);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.banditCastles, 5);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.moreldsTower, 10);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.dungeons, 5);
		WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.caves, 3);
		WorldMapUtil.blockRoads(invalid, CreateOverworld.isRoad, 8);
		
		
		// Only the territories of regions 1, 2, 3 and 5 are closed off; cells of any other region
		// value stay eligible.
		WorldMapUtil.blockRegion(invalid, CreateOverworld.regionTerritory, (byte) 5);
		WorldMapUtil.blockRegion(invalid, CreateOverworld.regionTerritory, (byte) 1);
		WorldMapUtil.blockRegion(invalid, CreateOverworld.regionTerritory, (byte) 2);
		WorldMapUtil.blockRegion(invalid, CreateOverworld.regionTerritory, (byte) 3);
		
				
		//have to put them on the area		
		ArrayList<MapPosition> validPositions = MapUtil.getValidLocationsUsingGrid(invalid, 15, 10);
		
		// Keeps a random seven of the candidates from the 15/10 grid sampling.
		validPositions = Utils.randomItems(validPositions, 7);			
		
		// Each position becomes a plain placement in the shared hamlets list, which other steps,
		// such as the keepers-village step, mask around.
		for(MapPosition pos : validPositions)
		{			
			CreateOverworldPlacement hp = new CreateOverworldPlacement(pos);
			CreateOverworld.hamlets.add(hp);
			
			// Optional pause per hamlet; a quit request seen here returns at once, keeping the
			// hamlets already added.
			if (this.shouldSleep)
			{
				Utils.sleep(30);
				if (quit)
					return;
			}				
		}		

				
	}
}
