/*
 * Pulls the targets of the player's last attack toward the entity that runs the effect, moving
 * each one tile at a time for up to pullMoveDistance tiles. execute pauses the combat context
 * through isCustomWaiting, schedules _execute after a short delay and sets a later timer that
 * lifts the pause. _execute fills the per-run fields, then calls processTarget in passes, nearest
 * target first, so that targets take turns. If voltaic_binding is unlocked and its requirements
 * pass, the player gains energy for each target pulled.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.animation.CombatContext;
import dot.data.abilities.AbilityBank;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class MagneticPull implements ImmediateEffectFactory {
    /**
     * Holds the context of the run in progress so processTarget and hasBurrowedCreature can reach
     * services without parameters. Set at the start of each _execute.
     */
    private GameContextService gcs;
    private TileMap activeMap;

    public final static int pullMoveDistance = 2;
    /**
     * Size-aware position of the pulling entity. Distances to it drive both the move order and
     * each step's choice of tile.
     */
    private Vector2D centralPosition;

    // Voltaic Binding
    public final static int voltaicBindingAmount = 10;

    /**
     * Steps still owed per target in the current run. Every eligible target starts at
     * pullMoveDistance.
     */
    private HashMap<Entity, Integer> moveStepsToDo = new HashMap<>();

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MagneticPull", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity thisEntity, Params params) {
        var timerService = gameContextService.timerService;

        var context = gameContextService.lastPlayerAttackCombatContext;
        // Without a recorded player attack there are no targets, so the effect reports failure.
        if (context == null) return false;
        context.isCustomWaiting = true;

        // Both delays are divided by gameSpeed. At speed 2 the pull fires after 0.2 and the pause
        // lifts after 0.45, measured from execute rather than from the end of the pull.
        double chargeDelayMultiplier = 0.4;
        double cleanupDelay = 0.9;

        double chargeDelay = chargeDelayMultiplier / GameSettings.gameSpeed;
        timerService.executeAfter(chargeDelay,
                () -> _execute(gameContextService, thisEntity, params, context));

        timerService.executeAfter(cleanupDelay / GameSettings.gameSpeed,
                () -> {
                    context.isCustomWaiting = false;
                });
        return true;
    }

    private void _execute(GameContextService gameContextService, Entity thisEntity, Params params, CombatContext combatContext) {
        var modifyHealthService = gameContextService.modifyHealthService;
        var notificationService = gameContextService.notificationService;
        var player = gameContextService.player;
        var playerAbilities = gameContextService.playerAbilities;

        gcs = gameContextService;
        activeMap = gameContextService.activeMap;
        var centralMapPosition = thisEntity.getMapPosition();
        centralPosition = thisEntity.getSizeAwarePosition();
        // A shorter size-aware distance to the centre sorts first.
        Comparator<Entity> movePriorityComparator = Comparator.comparing((Entity e) -> e.sizeAwareDistanceTo(centralPosition));

        var targets = combatContext.targets.stream()
                .filter(e -> {
                    // Skipped: anything standing on the central tile, structures, and entities
                    // tagged "stationary".
                    return !e.occupiesMapPosition(centralMapPosition)
                            && !e.isStructure()
                            && !e.hasTag("stationary");
                })
                .collect(Utils.toArrayList());

        // The number of steps we want to do per target: pullMoveDistance.
        moveStepsToDo.clear();
        targets.forEach(e -> moveStepsToDo.put(e, pullMoveDistance));

        // Check for voltaic binding
        boolean shouldApplyBinding = playerAbilities.isAbilityUnlocked("voltaic_binding");
        if (shouldApplyBinding) {
            var bindingAbility = AbilityBank.instance.getSafe("voltaic_binding");
            var requirementsService = gameContextService.requirementsService;
            // The ability must be unlocked and also pass its requirement test for the player;
            // either failing disables the energy gain.
            var requirementsSatisfied = requirementsService.requirementTest(bindingAbility, gameContextService.player, false);
            if (!requirementsSatisfied) {
                shouldApplyBinding = false;
            }
        }

        // Move each target, one step at a time (making sure to alternate between them)
        pulledTargets.clear();
        // Each pass moves every listed target at most one tile. processTarget puts only moved
        // targets with steps left into nextTargets, so the loop ends after at most
        // pullMoveDistance passes. Example: targets at distances 3 and 5 move in that order in
        // pass one. If both moved, they move again in pass two, then drop out with zero steps.
        while (!targets.isEmpty()) {
            Utils.shuffle(targets); // Prioritize shuffled, so that targets with the same distance alternate.
            // List.sort is stable, so targets at equal distance keep their shuffled order and
            // alternate randomly between runs.
            targets.sort(movePriorityComparator);
            nextTargets.clear();

            for (var target : targets) {
                processTarget(target);
            }

            // Swap for next batch
            var temp = targets;
            targets = nextTargets;
            nextTargets = temp;
        }

        // Voltaic binding: If targets were pulled, gain energy per pulled target.
        int targetsPulled = pulledTargets.size();
        if (shouldApplyBinding && targetsPulled > 0) {
            var energyAmount = targetsPulled * voltaicBindingAmount;
            modifyHealthService.addEnergy(player, energyAmount);
            var text = GameContextService.L("You gain %1$s energy (Voltaic Binding)",
                    GameContextService.LocalizationDescription.__description__("%1%s is the amount of energy, e.g. \"30\"."),
                    new Object[]{energyAmount});
            notificationService.addMessage(text, NotificationType.Combat);
        }
    }

    // Checks whether a burrowed monster occupies any tile of the given area.
    private boolean hasBurrowedCreature(MapPosition position, MapSize mapSize) {
        var mapRegionService = gcs.mapRegionService;

        // Covers every tile of a width-by-height footprint anchored at position, so a 2x2 entity
        // checks four tiles.
        for (int x = 0; x < mapSize.width; x++)
            for (int y = 0; y < mapSize.height; y++) {
                var entities = mapRegionService.getEntitiesAtPosition(position.x + x, position.y + y);
                for (var e : entities) {
                    // Only monsters whose spatial component is underground count. Other entities
                    // on a tile do not block the step here.
                    if (e.monsterComponent == null) {
                        continue;
                    }

                    var spatialComponent = e.mapSpatialComponent;
                    if (spatialComponent == null || !spatialComponent.isUnderGround) {
                        continue;
                    }

                    return true;
                }
            }

        return false;
    }

    // Targets to move again in the next pass.
    private ArrayList<Entity> nextTargets = new ArrayList<>();
    /**
     * Distinct targets moved at least once in the current run; cleared at the start of each
     * _execute.
     */
    private HashSet<Entity> pulledTargets = new HashSet<>();

    /**
     * Moves one target a single tile to the neighbour nearest the centre, or leaves it in place if
     * no neighbour is strictly closer, then books the step.
     */
    private void processTarget(Entity target) {
        var movementService = gcs.movementService;

        var targetPosition = target.getMapPosition();
        var targetSize = target.getMapSize();
        var targetDistance = target.sizeAwareDistanceTo(centralPosition);

        // Find the best position, ignoring the position we're currently at.
        var bestPositions = new ArrayList<MapPosition>();
        // bestDistance starts at the current distance, so neighbours that are no closer can never
        // lead to a move.
        var bestDistance = targetDistance;
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++) {
                // Forget about current position
                if (x == 0 && y == 0) continue;

                var shiftedPosition = targetPosition.shift(x, y);

                // Check distance
                var shiftedDistance = shiftedPosition.sizeAwareDistanceTo(centralPosition, targetSize);
                // Ties pass this check. A neighbour farther than the best so far is dropped before
                // the costlier walkability and burrow checks.
                if (shiftedDistance > bestDistance) continue;

                // Check walkable
                var walkable = activeMap.isWalkable(shiftedPosition.x, shiftedPosition.y, target, targetSize);
                if (!walkable) continue;

                // Check burrowed creatures
                if (hasBurrowedCreature(shiftedPosition, targetSize)) continue;

                // A strictly closer neighbour replaces the candidate list, while an equally close
                // one is added. From a target at 3, neighbours at 2, 2 and 3 leave two candidates
                // at 2.
                if (shiftedDistance < bestDistance) {
                    bestPositions.clear();
                    bestDistance = shiftedDistance;
                }

                bestPositions.add(shiftedPosition);
            }

        // No position
        if (bestDistance >= targetDistance) {
            // Do nothing
            return;
        }

        // Found a next position; choose randomly
        var nextPosition = Utils.randomItem(bestPositions);

        // Restore the tile's blocked state and stop the target from burrowing.
        var spatialComponent = target.mapSpatialComponent;
        // If the entity had unblocked its tile and remembered the old state, that state is written
        // back to its current tile before it leaves. The entity is also stopped from burrowing
        // again.
        if (spatialComponent != null && spatialComponent.tileBlockedBeforeUnblock != null) {
            var currentMapPos = target.getMapPosition();
            activeMap.isBlocked[currentMapPos.x][currentMapPos.y] = spatialComponent.tileBlockedBeforeUnblock;
            spatialComponent.cannotBurrow = true;
        }

        // Move
        movementService.moveEntity(activeMap, target, nextPosition.x, nextPosition.y, true);

        // Update steps to see if we need to move more
        var stepsLeft = moveStepsToDo.compute(target, (e, currStepsToDo) -> {
            // Every target reaching here came from the filtered list that seeded moveStepsToDo, so
            // an entry exists: 2 becomes 1 after the first move and 0 after the second.
            return currStepsToDo - 1;
        });

        // If we need to move more, add another task
        if (stepsLeft > 0) {
            // Targets with steps left get another turn in the next pass; at zero they are done.
            nextTargets.add(target);
        }

        // Track targets that were pulled for voltaic binding, if unlocked.
        pulledTargets.add(target);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return "";
    }
}
