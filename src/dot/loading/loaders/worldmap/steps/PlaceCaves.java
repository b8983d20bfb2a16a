/*
 * Places caves on mountain tiles that border tall mountains. The mask is built by hand, then
 * cleared of blocked tiles and existing locations. It also drops small clearances around
 * settlements, gremlin dungeons, the tower and temples, road margins, and region 5. Grid sampling
 * is retried with a shrinking parameter until it yields at least 10 positions. A random subset of
 * those is appended to context.caves, optionally with a 30 ms pause and a quit check after each
 * cave.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCave;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceCaves extends CreateOverworldStep {
	private static final long serialVersionUID = -6372191269341267252L;
	
	private final boolean shouldSleep;
	
	@Override
	public String getDescription() {
		return JavaScanner.M("placing caves");
	}

	@Override
	public String getKey() {
		return "place_caves";
	}
	
	public PlaceCaves() {
		shouldSleep = false;
	}
	
	public PlaceCaves(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public void execute(CreateOverworldContext context) {
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		
		boolean[][] validTiles = new boolean[width][height];
		
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				validTiles[x][y] = false;
				
				// Only mountain floor qualifies, and only where MapUtil.terrainIsNearby finds tall
				// mountain terrain.
				if (map.floorStyle[x][y] != FloorStyle.OverworldMountain.value) {
					continue;
				}
				boolean isNearby = MapUtil.terrainIsNearby(FloorStyle.OverworldTallMountain, map, x, y);
				if (isNearby) {
					validTiles[x][y] = true;
				}
			}
		}
		
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 3);
		
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.moreldsTower, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 3);
		
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 2);
		WorldMapUtil.blockRegion(validTiles, context.regionTerritory, (byte) 5);

		ArrayList<MapPosition> positions = new ArrayList<>();
		
		int reduction = 0;
		
		// The grid parameter goes 10, 8, 6, 4, then 2. After the call with 2, reduction becomes 10
		// and the loop breaks, so a sparse mask can end with fewer than 10 positions. Each call
		// replaces the list rather than adding to it.
		while (positions.size() < 10) {
			positions = MapUtil.getValidLocationsUsingGrid(validTiles, 10 - reduction, 3);
			reduction += 2;
			
			if (reduction > 8)
				break;
		}
		
		ArrayList<CreateOverworldPlacement> caves = context.caves;
		
		// An empty list places no caves.
		positions = Utils.randomItems(positions, 30);
		
		for (MapPosition position: positions) {
			CreateOverworldPlacedCave cave = new CreateOverworldPlacedCave(position);
			caves.add(cave);
			
			if (shouldSleep) {
				Utils.sleep(30);
				
				if (quit) {
					return;
				}
			}
		}
	}
}
