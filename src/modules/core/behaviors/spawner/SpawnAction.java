/*
 * Runs a spawner's turn. On the first call it places a random number of starting creatures around
 * the spawner. On every call it drops dead creatures from its list, and when below the limit it
 * counts turns until a rolled wait has passed. It then picks a spawn tile, creates a random
 * monster from the instructions, optionally gives it a wander box around the spawner, places it
 * and tracks it. Once placement succeeds, it rolls a new wait.
 */
package modules.core.behaviors.spawner;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.monsters.Monster;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.OutOfSightValidator;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class SpawnAction implements SimpleAction {
    public static final long serialVersionUID = -2429777976982710639L;
    private final CreatureSpawnerInstructions instructions;
    /**
     * These are the creatures that count against maximumCreatures. Dead ones are removed at the
     * start of each action.
     */
    private ArrayList<Entity> spawnedCreatures;
    private int turnsSinceLastSpawn;
    /**
     * The spawner tries to spawn once turnsSinceLastSpawn reaches this rolled value.
     */
    private int turnsUntilNextSpawn;
    /**
     * Ensures the starting spawn happens only once per action object.
     */
    private boolean didFirstSpawn;
    public boolean spawnCenter;

    public SpawnAction(CreatureSpawnerInstructions instructions) {
        this.instructions = instructions;
        this.spawnedCreatures = new ArrayList<>();
        this.didFirstSpawn = false;
        this.spawnCenter = this.instructions.spawnCenter;
        // Rolls the first wait, so the first periodic spawn also waits a random number of turns.
        resetSpawn();
    }

    private void resetSpawn() {
        this.turnsSinceLastSpawn = 0;
        this.turnsUntilNextSpawn = Utils.randInt(instructions.minWaitBetweenSpawns, instructions.maxWaitBetweenSpawns);
    }

    public ActionResult execute(Entity entity, GameContextService services) {
        TileSelectionService tileSelectionService = services.tileSelectionService;
        TileMap tileMap = services.activeMap;

        // Runs before the limit check, so starting creatures are placed even when they alone reach
        // the limit.
        startingSpawn(entity, services);

        // Remove dead creatures
        removeDeadCreatures();

        // Don't do anyting if the limit is reached
        if (spawnedCreatures.size() >= instructions.maximumCreatures) {
            return ActionResult.Performed;
        }

        turnsSinceLastSpawn++;
        // For example, with a wait of 4, calls 1 to 3 return here and call 4 tries to spawn.
        if (turnsSinceLastSpawn < turnsUntilNextSpawn) {
            return ActionResult.Performed;
        }

        // Default area: one tile around the spawner's footprint. With spawnCenter, the center area
        // with arguments 1, 1 is used instead.
        MapArea area = entity.getMapArea().expand(1);
        if (spawnCenter) {
            area = entity.getMapArea().getCenterArea(1, 1);
        }

        // Determine the spawn location
        MapPositionValidator validator = null;
        // When the spawner is nearby and out-of-sight spawning is on, a wider area is searched, 16
        // tiles around or an 8 by 8 center area, with an OutOfSightValidator.
        if (instructions.outOfSightOnly && entity.isNearby()) {
           validator = new OutOfSightValidator(services, entity.getMapSize());
           area = entity.getMapArea().expand(16);
           if (spawnCenter) {
               area = entity.getMapArea().getCenterArea(8, 8);
           }
        } else {
            validator = tileSelectionService.selectSpawnTileValidator(services.activeMap, entity.getMapSize());
        }

        // When no tile is found, the counter is not reset, so the next call tries again straight
        // away.
        MapPosition position = tileSelectionService.selectSpawnTile(services.activeMap, area, entity.getMapSize(), validator);

        // Spawn the creature if a position was found
        if (position != null) {
            resetSpawn();

            spawnCreature(entity, position, services);
        }
        return ActionResult.Performed;
    }

    private void startingSpawn(Entity entity, GameContextService services) {
        TileSelectionService tileSelectionService = services.tileSelectionService;

        if (didFirstSpawn) {
            return;
        }

        // The starting count is rolled between the two bounds, and its area is two tiles around
        // the spawner.
        int startingSpawn = Utils.randInt(instructions.minStartingSpawn, instructions.maxStartingSpawn);
        MapArea area = entity.getMapArea().expand(2);
        if (spawnCenter) {
            area = entity.getMapArea().getCenterArea(1, 1);
        }

        MapPositionValidator validator = tileSelectionService.selectSpawnTileValidator(services.activeMap, entity.getMapSize());
        for (int x = 0; x < startingSpawn; x++) {
            // This call uses the overload without the map size. A failed selection is skipped
            // rather than retried, so fewer creatures than rolled may appear.
            MapPosition position = tileSelectionService.selectSpawnTile(services.activeMap, area, validator);
            if (position != null) {
                spawnCreature(entity, position, services);
            }
        }

        // Set after the loop, so the starting spawn is attempted once even if every placement
        // fails.
        didFirstSpawn = true;
    }

    // Spawn the creature
    private void spawnCreature(Entity entity, MapPosition position, GameContextService services) {
        EntityCreationService entityCreationService = services.entityCreationService;

        // Select a random spawn creature from the list
        Monster monster = Utils.randomItem(instructions.spawnCreatures);
        // When the random pick is null, nothing is created or tracked, and the wait has already
        // been reset by the caller.
        if (monster == null) {
            return;
        }

        // Create the entity
        TileMap tileMap = services.activeMap;
        Entity newMonster = entityCreationService.monster(monster, position, null);
        if (entity.eventReferenceComponent != null) {
            // The new monster gets a fresh component holding the spawner's event reference, when
            // the spawner has one.
            newMonster.eventReferenceComponent = new EventReferenceComponent(entity.eventReferenceComponent.eventReference);
        }

        int wanderRange = instructions.wanderRange;
        if (wanderRange > 0) {
            MapPosition spawnerLocation = entity.getMapPosition();
            // The wander box starts wanderRange left of and above the spawner and spans 2 *
            // wanderRange + 1. E.g. a spawner at (10,10) with range 3 gives origin (7,7) and size 7
            // by 7.
            newMonster.mapBehaviorComponent.wanderArea = new MapArea(spawnerLocation.x - wanderRange, spawnerLocation.y - wanderRange, wanderRange * 2 + 1, wanderRange * 2 + 1);
        }

        // Place the entity on the map
        EntityPlacerService entityPlacerService = services.entityPlacerService;
        // The monster is placed on the map after its components are set.
        entityPlacerService.placeSimpleEntity(newMonster);

        // Tracking it here makes it count toward maximumCreatures until it dies.
        spawnedCreatures.add(newMonster);
    }

    private void removeDeadCreatures() {
        // Remove dead creatures
        ArrayList<Entity> toRemove = new ArrayList<Entity>();
        // Dead entities are collected first and removed afterwards. Removing them from the list
        // inside the for-each loop would throw ConcurrentModificationException.
        for (Entity entity : spawnedCreatures) {
            if (entity.lifeComponent.isDead()) {
                toRemove.add(entity);
            }
        }
        this.spawnedCreatures.removeAll(toRemove);
    }
}
