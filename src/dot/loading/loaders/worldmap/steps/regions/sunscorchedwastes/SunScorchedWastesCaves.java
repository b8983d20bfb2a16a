/*
 * Adds a few caves to the region with territory id 3, limited to mountain floor tiles that have
 * tall mountain terrain nearby. execute scans the region's bounding box to seed the mask. It then
 * removes blocked tiles, existing locations, tiles near settlements, dungeons, temples and the
 * starter castle, tiles outside the territory, and tiles near roads. Positions are drawn one at a
 * time, space is marked around each, and each becomes a cave placement in context.caves.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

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

public class SunScorchedWastesCaves extends CreateOverworldStep {
	private static final long serialVersionUID = 3220306672521691841L;
	
	private final boolean shouldSleep;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing caves");
	}
	@Override
	public String getKey() {
		return "SunScorchedWastesCaves";
	}
	public SunScorchedWastesCaves() {
		this.shouldSleep = false;
	}
	public SunScorchedWastesCaves(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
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
		
		TileMap map = context.map;
		
		int width = map.width;
		int height = map.height;
		
		// Java zero-fills the array, so every tile outside the scanned bounding box stays invalid.
		boolean[][] validTiles =  new boolean[width][height];
		int count = 0;
		
		MapArea boundingArea = MapUtil.getBoundingArea(sunScorchedWastes.tiles);
		for(int x=boundingArea.x1();x<boundingArea.x2();x++) {
			for(int y=boundingArea.y1();y<boundingArea.y2();y++) {
				validTiles[x][y] = false;
				if (map.floorStyle[x][y] != FloorStyle.OverworldMountain.value) continue;
				
				boolean isNearby = MapUtil.terrainIsNearby(FloorStyle.OverworldTallMountain, map, x, y);
				
				if (isNearby) {
					count++;
					validTiles[x][y] = true;
				}
				else continue;
			}
		}
		
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.starterCastle, 2);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 3);
		
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 1);
	
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(boundingArea); // Restrict to "desert" region.
		
		ArrayList<CreateOverworldPlacement> caves = context.caves;
		
		int added = 0;
		int max = Utils.randInt(2,4);
		// The do-while always makes at least one draw. added counts caves placed, and the loop
		// ends when it reaches max or when the finder returns null. For example, with max 3 the
		// draws leave added at 1, 2, then 3.
		do {
			MapPosition position = locationFinder.getPosition();
			if (position == null) {
				return;
			}
			
			// With sleeping on, each cave waits through Utils.sleep(120) and then checks quit, so
			// a cancelled run stops and keeps the caves already added.
			if (shouldSleep) {
				Utils.sleep(120);
				if (quit) return;
			}
			
			// Marks space around the new cave in validTiles, the same mask the finder was built
			// with.
			WorldMapUtil.blockNearbySpace(validTiles, position, 2);
			
			CreateOverworldPlacedCave cave = new CreateOverworldPlacedCave(position);
			caves.add(cave);
		}
		while(++added < max);
	}
}
