/*
 * Spawns a nyris_maw monster where the queen nyris seed stands, once that seed triggers the effect
 * and its seed_growth_state has reached 3. The queen is the entity whose id matches
 * nyris_queen_seed_id in the map's shared behavior data. When this seed is the queen, the shared
 * id is overwritten with -2 at once; it is then cleared if the seed is not grown enough, or left
 * at -2 when a maw is made. Spawning follows a fixed order. The position is clamped to the map for
 * the maw's size, and the maw is created. Entities inside its footprint are pushed to free tiles
 * on its rim. Overgrowth is stripped from all behavior entities, NyrisNetworkBonus is applied, and
 * only then is the maw placed.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class NyrisVineSpawnMaw implements ImmediateEffectFactory {

    public ImmediateEffect create() {
        return new ImmediateEffect("nyris_vine_spawn_maw", this);
    }

    public boolean execute(GameContextService serviceLocator, Entity sourceEntity, Params params) {
        TileMap map = serviceLocator.activeMap;
        BehaviorData sharedBehaviorData = map.sharedBehaviorData;
        EntityCreationService entityCreationService = serviceLocator.entityCreationService;
        EntityPlacerService entityPlacerService = serviceLocator.entityPlacerService;

        MapBehaviorComponent behaviorComponent = sourceEntity.mapBehaviorComponent;
        // A source without behavior data cannot carry a growth state, so it is skipped quietly
        // with success.
        if (behaviorComponent == null){
            return true;
        }

        BehaviorData behaviorData = behaviorComponent.behaviorData;
        if (behaviorData == null){
            return true;
        }

        int queenSeedId = sharedBehaviorData.getInt("nyris_queen_seed_id", -1);
        // -1 is the default when no queen has been recorded; this case is logged and treated as
        // success.
        if (queenSeedId == -1) {
            Logger.warning("Nyris seed was killed, but there is no queen seed assigned.");
            return true;
        }
        var weAreQueen = queenSeedId == sourceEntity.Id;

        if (!weAreQueen) {
            return true;
        }

        sharedBehaviorData.setInt("nyris_queen_seed_id", -2);

        // Growth state defaults to 1. Only states of 3 or more spawn a maw; lower states drop the
        // queen key instead.
        int state = behaviorData.getInt("seed_growth_state", 1);
        if (state < 3) {
            sharedBehaviorData.clear("nyris_queen_seed_id");
            return true;
        }

        Monster nyrisMawMonster = MonsterBank.instance.getSafeWithWarning("nyris_maw");
        if (nyrisMawMonster == null) {
            Logger.warning("Unable to find nyris maw.");
            return true;
        }

        MapPosition sourcePosition = sourceEntity.getMapPosition();
        // Clamping uses the maw's size, so a multi-tile footprint starting at the seed's tile
        // still fits inside the map.
        MapPosition position = map.ensureInBounds(sourcePosition, nyrisMawMonster.size);

        var nyrisMawEntity = entityCreationService.monster(nyrisMawMonster, position, null);

        // Knockback reads the maw's position and size before the maw is placed, so any entities
        // found there are ones already standing in the footprint.
        knockbackEntities(serviceLocator, nyrisMawEntity, nyrisMawMonster);

        breakoutOvergrowthCreatures(serviceLocator);

        var bonus = new NyrisNetworkBonus();
        bonus.execute(serviceLocator, nyrisMawEntity, new Params());
        nyrisMawEntity.mapBehaviorComponent.gameTicks -= 100;

        entityPlacerService.placeSimpleEntity(nyrisMawEntity);

        return true;
    }

    /**
     * Searches every behavior entity held by the EntityManager, not only those near the maw.
     */
    private void breakoutOvergrowthCreatures(GameContextService serviceLocator) {
        StatusEffectsService statusEffectsService = serviceLocator.statusEffectsService;

        List<Entity> overgrowthCreatures = EntityManager.instance.getBehaviorEntities().stream()
                .filter(x -> x.statusEffectComponent != null)
                .filter(x -> statusEffectsService.hasStatusEffect(x, "nyris_overgrowth"))
                .collect(Collectors.toList());

        for (Entity creature : overgrowthCreatures) {
            statusEffectsService.removeByKey(creature, "nyris_overgrowth");
            // Each freed creature loses 150 from its gameTicks counter when its overgrowth is
            // removed.
            creature.mapBehaviorComponent.gameTicks -= 150;
        }
    }

    private void knockbackEntities(GameContextService serviceLocator, Entity nyrisMawEntity, Monster nyrisMawMonster) {
        TileMap activeMap = serviceLocator.activeMap;
        EntityMovementService movementService = serviceLocator.movementService;

        MapPosition position = nyrisMawEntity.getMapPosition();
        MapSize size = nyrisMawEntity.getMapSize();
        int width = size.width;
        int height = size.height;

        Entity[][] occupied = activeMap.occupied;
        var knockbackEntities = new ArrayList<Entity>();
        // Scans the footprint from the top-left position across width by height tiles and records
        // each occupying entity once.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int checkX = position.x + x;
                int checkY = position.y + y;
                boolean isOccupied = activeMap.isOccupied(checkX, checkY);
                if (isOccupied) {
                    Entity entityAt = occupied[checkX][checkY];
                    // A multi-tile entity fills several tiles of the occupied grid; the contains
                    // check keeps it from being moved twice.
                    if (entityAt != null && !knockbackEntities.contains(entityAt)) {
                        knockbackEntities.add(entityAt);
                    }
                }
            }
        }

        // Candidate tiles form the one-tile ring just outside the footprint. For a 2x2 maw, the
        // 4x4 box minus its 2x2 centre gives 12 tiles, and only the walkable ones are kept.
        var validTiles = new ArrayList<MapPosition>();
        for (int dx = -1; dx <= width; dx++) {
            for (int dy = -1; dy <= height; dy++) {
                if (dx == -1 || dx == width || dy == -1 || dy == height) {
                    int x = position.x + dx;
                    int y = position.y + dy;
                    if (activeMap.isWalkable(x, y)) {
                        validTiles.add(new MapPosition(x, y));
                    }
                }
            }
        }

        for (Entity entityToKnockback : knockbackEntities) {
            MapPosition entityPosition = entityToKnockback.getMapPosition();
            // The preferred destination is one step from the entity in the direction directionTo
            // gives for the maw's area. It is used only if that tile is one of the free rim tiles.
            Direction direction = entityPosition.directionTo(position, size);
            MapPosition preferredTile = entityPosition.shift(direction);
            MapPosition selected = validTiles.stream()
                    .filter(x -> x.equals(preferredTile))
                    .findFirst()
                    .orElse(null);

            // Otherwise the rim tile with the smallest line distance to the entity is chosen.
            if (selected == null) {
                selected = validTiles.stream()
                        .min(Comparator.comparingInt(p -> p.lineDistanceTo(entityToKnockback.getMapPosition())))
                        .orElse(null);
            }

            // Once the rim is used up or was never walkable, the remaining entities stay where
            // they are.
            if (selected == null)
                continue;

            movementService.moveEntity(activeMap, entityToKnockback, selected.x, selected.y, true);
            movementService.faceEntity(entityToKnockback, position);

            // Dropping the used tile keeps two entities from being sent to the same rim tile.
            // Walkability is not checked again after each move.
            validTiles.remove(selected);
        }
    }

    public String getDescription(GameContextService serviceLocator, Params params) {
        return null;
    }
}
