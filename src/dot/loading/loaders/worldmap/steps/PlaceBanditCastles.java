/*
 * Chooses bandit castle sites. A boolean mask starts fully valid and is cut down to open tiles of
 * height 0 to 0.95. It also excludes every existing location, a clearance around each placed kind,
 * a margin of 4 around roads, and region 5. Grid samples from two parameter sets are merged, a
 * random subset is kept, and each survivor is appended to context.banditCastles. Each castle can
 * be followed by a 30 ms pause with a quit check, so placement can be watched and cancelled.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCastle;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceBanditCastles extends CreateOverworldStep {
	private static final long serialVersionUID = 661395994617573102L;
	
	private final boolean shouldSleep;
	
	@Override
	public String getDescription() {
		return JavaScanner.M("placing castles");
	}

	@Override
	public String getKey() {
		return "place_bandit_castles";
	}
	
	public PlaceBanditCastles() {
		shouldSleep = false;
	}
	
	public PlaceBanditCastles(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public void execute(CreateOverworldContext context) {
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0, 0.95);
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		
		// Clearances range from 2 around caves to 8 around the tower. Entries already in
		// banditCastles are blocked as well.
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 6);
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 7);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.banditCastles, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.moreldsTower, 8);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);
		
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 4);
		WorldMapUtil.blockRegion(validTiles, context.regionTerritory, (byte) 5);

		// Both grid results come from the same mask and are merged into one list before sampling.
		// Castles added in the loop below do not update the mask.
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 11, 4);
		positions.addAll(MapUtil.getValidLocationsUsingGrid(validTiles, 26, 4));

		positions = Utils.randomItems(positions, 0.5);
		
		
		ArrayList<CreateOverworldPlacedCastle> castles = context.banditCastles;
		
		for (MapPosition position: positions) {
			CreateOverworldPlacedCastle castle = new CreateOverworldPlacedCastle(position);
			castles.add(castle);
			
			if (shouldSleep) {
				Utils.sleep(30);
				
				// On quit, the castles already appended stay in context.banditCastles.
				if (quit) {
					return;
				}
			}
		}
	}
}
