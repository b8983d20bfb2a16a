/*
 * Pulls the player along a straight line toward the attacker named by the "attacker_id" param, by
 * up to "distance" tiles (default 2), stopping at the first unwalkable tile. execute validates the
 * trigger target, its position and the attacker, and skips the pull when the two are already
 * within one tile. It runs _execute after a delay when the effect's entity is nearby, or right
 * away otherwise. Failed lookups log a warning and return false, while a missing trigger target
 * counts as success.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.mapgen3.MapUtil;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class MagneticPullMonster implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MagneticPullMonster", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity thisEntity, Params params) {
        var timerService = gameContextService.timerService;
        var player = gameContextService.player;

        var target = TriggerUtil.getTarget(gameContextService, thisEntity, params);
        if (target == null) {
            // No target: nothing to do
            return true;
        }

        var targetPosition = target.getMapPosition();
        if (targetPosition == null) {
            Logger.warning("MagneticPullPlayer - entity has no position.");
            return false;
        }

        // Get the attacker
        var attackerId = params.getInt("attacker_id", null);
        // attacker_id has no default, and without it the pull has no direction.
        if (attackerId == null) {
            Logger.warning("MagneticPullPlayer - attacker_id required. Was effect triggered not as targetEffect?");
            return false;
        }

        var attacker = EntityManager.instance.getEntity(attackerId);
        if (attacker == null) {
            Logger.warning("MagneticPullPlayer - attacker not found.");
            return false;
        }

        int pullDistance = params.getInt("distance", 2);
        var attackerPosition = attacker.getMapPosition();
        // A line distance of 0 or 1 means the pair already touch or overlap, so nothing moves and
        // the effect still succeeds.
        int distance = attackerPosition.lineDistanceTo(targetPosition);
        if (distance <= 1) {
            return true;
        }

        // Nearby entities get a 0.40/gameSpeed delay. Positions are captured now, so a delayed
        // pull uses where the attacker and target stood when triggered.
        if (thisEntity.isNearby()) {
            double chargeDelayMultiplier = 0.40;

            double chargeDelay = chargeDelayMultiplier / GameSettings.gameSpeed;
            timerService.executeAfter(chargeDelay,
                    () -> _execute(gameContextService, player, attackerPosition, targetPosition, pullDistance));
        } else {
            _execute(gameContextService, player, attackerPosition, targetPosition, pullDistance);
        }

        return true;
    }

    /**
     * Walks the line from targetPos toward sourcePos and moves the given entity to the farthest
     * consecutive walkable point within pullDistance.
     */
    private void _execute(GameContextService gameContextService, Entity target, MapPosition sourcePos, MapPosition targetPos, int pullDistance) {
        var movementService = gameContextService.movementService;
        var activeMap = gameContextService.activeMap;
        var cameraManager = gameContextService.cameraManager;

        // Calculate direction vector from target to source (attacker)
        int dx = sourcePos.x - targetPos.x;
        int dy = sourcePos.y - targetPos.y;

        // Distance between the two positions
        double magnitude = Math.sqrt(dx * dx + dy * dy);
        // Equal positions give a zero magnitude and end the pull before any line is built.
        if (magnitude == 0) {
            return; // Same position, no movement needed
        }

        // Calculate movement steps
        var lineParts = MapUtil.calculateLine(targetPos.x, targetPos.y, sourcePos.x, sourcePos.y);

        MapPosition finalPosition = null;
        // The loop starts at index 1, so at most size−1 points are usable. With pullDistance 2 and
        // a five-point line, the cap is 2.
        int maxPullDistance = Math.min(pullDistance, lineParts.size() - 1);

        for (int i = 1; i <= maxPullDistance; i++) {
            var mapPosition = lineParts.get(i);

            // Check if the new position is walkable
            boolean isWalkable = activeMap.isWalkable(mapPosition.x, mapPosition.y, target, target.getMapSize());
            // The walk stops at the first blocked point, so any walkable point beyond it is never
            // reached. If point 1 is walkable and point 2 is not, the entity moves one tile.
            if (!isWalkable) {
                break;
            }

            finalPosition = mapPosition;
        }

        // finalPosition stays null when the first point is already blocked, and then nothing
        // moves.
        if (finalPosition != null) {
            movementService.moveEntity(activeMap, target, finalPosition.x, finalPosition.y, true);

            // Clear player pathing and recenter camera if player was moved
            if (target.isPlayer()) {
                movementService.cancelPlayerPathing();
                cameraManager.centerCamera(finalPosition.x, finalPosition.y);
            }
        }
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }
}
