/*
 * Carries summoned monsters that follow the player from one map to the next.
 * unloadAndSaveSummonedMonsters takes every behavior entity that follows the player and is not
 * tagged stationary off the map and appends it to playerSummonedMonsters.
 * loadSummonedMonstersOntoMap places each held entity near the player and drops it from the list
 * once placed. Both methods return at once on the overworld, so held monsters stay in the list
 * until a load on another map.
 */
package dot.services.monstersummoning;

import dot.GameContextService;
import dot.Logger;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.mapgen3.MapUtil;

import java.util.ArrayList;
import java.util.List;

public class MonsterSummoningService {
    private final GameContextService service;

    /**
     * An entity stays here until it is placed successfully, so one that fails to place is tried
     * again on the next load.
     */
    public ArrayList<Entity> playerSummonedMonsters;

    public MonsterSummoningService(GameContextService gameContextService) {
        this.service = gameContextService;
        playerSummonedMonsters = new ArrayList<>();
    }

    public void clearAll() {
        playerSummonedMonsters.clear();
    }

    public void loadSummonedMonstersOntoMap() {
        final var map = service.activeMap;
        final var entityPlacerService = service.entityPlacerService;
        final var isOverworld = service.isOverworld;
        final var player = service.player;
        final var tileSelectionService = service.tileSelectionService;

        if (isOverworld) {
            return;
        }

        // Placed entities are gathered here and removed after the loop, because removing from the
        // list inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<Entity> summonsToRemove = new ArrayList<>();
        for (var entity : playerSummonedMonsters) {
            // Null entries and entries without a spatial component are skipped but left in the
            // list.
            if (entity == null) {
                Logger.warning("Non-existent summon.");
                continue;
            }

            var spatialComponent = entity.mapSpatialComponent;
            if (spatialComponent == null) {
                Logger.warning("Summon '" + entity + "' does not have spatial component.");
                continue;
            }

            // When the first search yields no tile, a second search runs over the player's area
            // expanded by 8 in each direction.
            var targetPos = MapUtil.getSpawnLocation(service, player);
            if (targetPos == null) {
                Logger.information("Failed to summon '" + entity + "', trying again ignoring player vision.");
                targetPos = tileSelectionService.selectSpawnTile(map, player.getMapArea().expand(8));
            }

            if (targetPos == null) {
                Logger.information("Failed to summon, could not find valid position for the summon.");
                continue;
            }

            // The chosen tile is stored on the spatial component before placement; if placement
            // fails, the entity stays in the list.
            spatialComponent.position = targetPos.toVector();

            var placedSummon = entityPlacerService.placeSimpleEntity(entity);
            if (placedSummon) {
                summonsToRemove.add(entity);
            } else {
                Logger.warning("Failed to place '" + entity + "' at " + targetPos + ".");
            }
        }
        playerSummonedMonsters.removeAll(summonsToRemove);
    }

    // any summoned monster that has not been killed will now follow the player to the next map.
    public void unloadAndSaveSummonedMonsters() {
        final var entityPlacerService = service.entityPlacerService;
        final var isOverworld = service.isOverworld;

        if (isOverworld) {
            return;
        }

        // Only entities with a behavior component whose followPlayer flag is set qualify; an
        // entity with no monster component qualifies without the stationary check.
        List<Entity> summonedMonsters = EntityManager.instance.getBehaviorEntities().stream()
                .filter(x -> x.mapBehaviorComponent != null)
                .filter(x -> x.mapBehaviorComponent.followPlayer)
                .filter(x -> x.monsterComponent == null || !x.monsterComponent.hasTag("stationary"))
                .toList();

        for (var entity : summonedMonsters) {
            entityPlacerService.removeFromMap(entity);
        }

        playerSummonedMonsters.addAll(summonedMonsters);
    }

    /**
     * Stores the given list itself, so later changes made through either reference affect the same
     * list.
     */
    public void set(ArrayList<Entity> summonedMonstersReady) {
        playerSummonedMonsters = summonedMonstersReady;
    }
}
