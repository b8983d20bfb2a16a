/*
 * Places a configurable number of one monster kind, looked up by name in MonsterBank, on a desert
 * island. The constructor fixes the count range, the creature name and how far each placed
 * monster's area is expanded. execute passes the island's bounding area to spawnCreatures, which
 * validates positions against the island's tiles and requests one spawn tile per monster.
 */
package modules.dungeon.mapEvents.desert.creatures;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapIsland;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator4;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import modules.dungeon.mapEvents.desert.DesertIslandDecorator;

public class DesertIslandDecoratorGeneric implements DesertIslandDecorator {

    /**
     * Amount by which the island's bounding area is expanded before it is handed to each
     * PlacedMonster. Spawn tiles are still chosen inside the unexpanded area.
     */
    private final int wanderAreaExpand;

    private int minimum, maximum;
    private String creatureType;

    public DesertIslandDecoratorGeneric(int minimum, int maximum, String creatureType, int wanderAreaExpand) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.wanderAreaExpand = wanderAreaExpand;
        this.creatureType = creatureType;
    }

    @Override
    public void execute(MapIsland island, MapGenContext context) {
        MapArea boundingArea = MapUtil.getBoundingArea(island.tiles);
        // Add creatures
        spawnCreatures(island, context, boundingArea);
    }

    private void spawnCreatures(MapIsland island, MapGenContext context, MapArea boundingArea) {
        TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
        // Validate position
        boolean[][] validTiles = new boolean[context.width][context.height];
        MapUtil.set(validTiles, island.tiles, true);
        SpawnMapPositionValidator4 positionValidator = new SpawnMapPositionValidator4(context, validTiles);

        // The count is rolled even when the lookup below fails.
        int amount = Utils.randInt(minimum, maximum);
        Monster type = MonsterBank.instance.getSafe(creatureType);
        // getSafe returns null here for a name the bank lacks. The method then logs the name and
        // returns without adding any monster.
        if (type == null) {
            Logger.information("Creature " + creatureType + " could not be found.");
            return;
        }

        // The island's bounding area grown by wanderAreaExpand, computed once and shared by every
        // monster of this call.
        MapArea boundingAreaExpanded = boundingArea.expand(wanderAreaExpand);
        for (int x = 0 ; x < amount ; x++) {
            MapPosition selectedTile = tileSelectionService.selectSpawnTile(context, boundingArea, positionValidator);
            // With no valid tile left, placement stops, so fewer than amount monsters can appear.
            if (selectedTile == null) break;

            PlacedMonster placedMonster = new PlacedMonster(type, null, boundingAreaExpanded, selectedTile, true);
            context.addMonster(placedMonster);
        }
    }

}
