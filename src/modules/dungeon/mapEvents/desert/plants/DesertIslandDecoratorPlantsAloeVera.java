/*
 * Scatters a small random number of "aloe_vera" features across a desert island. execute passes
 * the island's bounding area to spawnPlants. spawnPlants builds a validity grid from the island's
 * tiles, rolls a count, and places the feature on one spawn tile per plant, chosen by the tile
 * selection service.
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

/**
 * Places between 1 and 8 "aloe_vera" features on a desert island.
 */
public class DesertIslandDecoratorPlantsAloeVera implements DesertIslandDecorator {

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
        // Islands of more than 20 tiles pass the grid through setInvalidIfAdjacentIsInvalid.
        // Smaller islands keep every island tile valid.
        if (size > 20) MapUtil.setInvalidIfAdjacentIsInvalid(validTiles);
        SpawnMapPositionValidator4 positionValidator = new SpawnMapPositionValidator4(context, validTiles);

        int min = 2, max = 4;
        if (Utils.roll(0.1)) {
            min--;
            max--;
        }
        // The first 0.1 roll shifts the range from 2–4 to 1–3. The second 0.1 roll doubles the
        // count, so 3 becomes 6 and 4 becomes 8.
        int amount = Utils.randInt(min, max);
        // Plant Jungle 
        if (Utils.roll(0.1)) {
            amount *= 2;
        }

        Feature feature = Feature.getSafe("aloe_vera");
        // An unknown feature name ends the method with nothing placed, after the count has already
        // been rolled.
        if (feature == null) return;
        for (int x = 0 ; x < amount ; x++) {
            MapPosition selectedTile = tileSelectionService.selectSpawnTile(context, boundingArea, positionValidator);
            if (selectedTile == null) break;
            // The result of tryAdd is not checked, so every iteration counts toward amount.
            context.tryAdd(feature, selectedTile.x, selectedTile.y);
        }
    }

}
