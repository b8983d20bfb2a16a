/*
 * Covers a desert island with moss features whose number scales with the island's tile count,
 * choosing a random moss variant for each one. execute passes the island's bounding area to
 * spawnPlants. spawnPlants builds a validity grid from the island's tiles, derives the count, and
 * asks the tile selection service for one spawn tile per plant.
 */
package modules.dungeon.mapEvents.desert.plants;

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

import modules.dungeon.mapEvents.desert.DesertIslandDecorator;

public class DesertIslandDecoratorPlantsShrub implements DesertIslandDecorator {

    @Override
    public void execute(MapIsland island, MapGenContext context) {
        MapArea boundingArea = MapUtil.getBoundingArea(island.tiles);
        // Add plants
        spawnPlants(island, context, boundingArea);
    }

    private void spawnPlants(MapIsland island, MapGenContext context, MapArea boundingArea) {
        TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
        int size = island.tiles.size();

        // Validate position
        boolean[][] validTiles = new boolean[context.width][context.height];
        MapUtil.set(validTiles, island.tiles, true);
        // For islands over 20 tiles the grid goes through setInvalidIfAdjacentIsInvalid first.
        if (size > 20) MapUtil.setInvalidIfAdjacentIsInvalid(validTiles);
        SpawnMapPositionValidator4 positionValidator = new SpawnMapPositionValidator4(context, validTiles);

        int maxMoss = (int)Math.round(size / 9.0); 
        // The minimum is at least 4. For example, 90 tiles give max 10 and min 4, and 270 tiles
        // give max 30 and min 9. When max is below 4, the upper bound below is raised to min.
        int minMoss = (int)Math.max(4, maxMoss * 0.3);
        int mossCount = Utils.randInt(minMoss, Math.max(minMoss, maxMoss));
        for (int x = 0 ; x < mossCount ; x++) {
            MapPosition selectedTile = tileSelectionService.selectSpawnTile(context, boundingArea, positionValidator);
            if (selectedTile == null) break;
            // The variant is drawn anew for each plant by appending Utils.randInt(1, 5) to the
            // name prefix. It is then looked up with Feature.get rather than getSafe.
            String mossType = "desert_islandmoss_0" + Utils.randInt(1, 5);
            context.tryAdd(Feature.get(mossType), selectedTile.x, selectedTile.y);
        }
    }

}
