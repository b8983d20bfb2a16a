/*
 * Chooses gremlin castle sites and stores them as plain placements in context.gremlinDungeons. The
 * mask starts valid and drops blocked tiles, heights outside 0 to 0.95, and existing locations. It
 * also drops clearances of 2 to 8 around each placed kind, a margin of 4 around roads, and region
 * 5. Grid samples with parameters 10 and 25 are merged, and a random subset chosen with 0.6 is
 * kept. Each kept site is appended in turn, optionally pausing 30 ms with a quit check after each.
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

public class PlaceGremlinCastles extends CreateOverworldStep {
	private static final long serialVersionUID = -1241481625798819204L;
	
	private final boolean shouldSleep;
	
	@Override
	public String getDescription() {
		return JavaScanner.M("placing castles");
	}

	@Override
	public String getKey() {
		return "place_castles";
	}
	
	public PlaceGremlinCastles() {
		shouldSleep = false;
	}
	
	public PlaceGremlinCastles(boolean shouldSleep) {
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
		
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 6);
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 7);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 3);
		// Gremlin dungeons already recorded are blocked with radius 5, so new sites keep that
		// clearance from them.
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.banditCastles, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.moreldsTower, 8);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 5);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);
		
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 4);
		WorldMapUtil.blockRegion(validTiles, context.regionTerritory, (byte) 5);
		

		// Both grid results share one mask and are merged before sampling. The mask is not updated
		// as castles are added.
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 10, 4);
		positions.addAll(MapUtil.getValidLocationsUsingGrid(validTiles, 25, 4));

		positions = Utils.randomItems(positions, 0.6);
		
		
		ArrayList<CreateOverworldPlacement> dungeons = context.gremlinDungeons;
		
		for (MapPosition position: positions) {
			CreateOverworldPlacement castle = new CreateOverworldPlacement(position);
			dungeons.add(castle);
			
			if (shouldSleep) {
				Utils.sleep(30);
				
				// On quit, the castles appended so far remain in context.gremlinDungeons.
				if (quit) {
					return;
				}
			}
		}
	}
}
