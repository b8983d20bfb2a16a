/*
 * Scatters desert rock features across one island. execute takes the island's bounding area.
 * spawnRocks then builds an allowed-tile grid from the island, shrinks it away from its edges and
 * thins it twice with Perlin noise. Finally it asks the tile selection service for spawn tiles
 * until the rock count is reached or none is found.
 */
package modules.dungeon.mapEvents.desert;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.MapIsland;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator4;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

/**
 * Place desert rocks
 *
 */
public class DesertIslandDecoratorRocks1 implements DesertIslandDecorator {
	@Override
	public void execute(MapIsland island, MapGenContext map) {
		MapArea boundingArea = MapUtil.getBoundingArea(island.tiles);
		spawnRocks(island, map, boundingArea);
	}

	private void spawnRocks(MapIsland island, MapGenContext map, MapArea boundingArea) {
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		
		// Keep rocks off the island's edge tiles and thin out the spots with noise
		{
			boolean[][] validTiles = new boolean[map.width][map.height];
			MapUtil.set(validTiles, island.tiles, true);
			MapUtil.setInvalidIfAdjacentIsInvalid(validTiles);
			MapUtil.setWithPerlinNoise(validTiles, 0.1, 0.3, false);
			MapUtil.setWithPerlinNoise(validTiles, 0.4, 0.5, false);
			SpawnMapPositionValidator4 positionValidator = new SpawnMapPositionValidator4(map, validTiles);
			
			// Rock count scales with island size. A 40-tile island gives ratio 8 and a random
			// value between 4 and 10, which Utils.weightedRound turns into an integer.
			double ratio = island.tiles.size() / 5d;
			int rocks = Utils.weightedRound(Utils.randDouble(ratio * 0.5, ratio * 1.25));
			for(int x = 0; x < rocks; x++) {
				MapPosition selectedTile = tileSelectionService.selectSpawnTile(map, boundingArea, positionValidator);
				// A null tile means the validator found no spot, so the remaining rocks are
				// dropped.
				if(selectedTile == null) {
					break;
				}

				// Each rock draws its own random feature key.
				String featureKey = MapUtil.getRandomDesertIslandRock();
				Feature placedFeature = Feature.get(featureKey);
				map.tryAdd(placedFeature, selectedTile.x, selectedTile.y);
			}
		}
	}
}
