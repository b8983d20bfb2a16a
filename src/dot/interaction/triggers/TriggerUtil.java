/*
 * Static helpers for triggers. They resolve an effect's target entity from a "target" context
 * parameter and build ActiveTriggers from their definitions. They also check whether a jump in a
 * combat context covered a required distance.
 */
package dot.interaction.triggers;

import dot.GameContextService;
import dot.combat.animation.CombatContext;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.lineofsight.component.LineOfSightComponent;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class TriggerUtil {

    /**
     * Matching is case-insensitive: "Player_Last_Killed" is lower-cased and resolves to
     * gcs.lastEntityKilledByPlayer. A missing "target" yields the invoker, and an unrecognised
     * value yields null.
     */
    public static Entity getTarget(GameContextService gcs, Entity invocation, Params contextParams) {

        // No target type
        String targetStr = contextParams.getStr("target", null);
        if (targetStr == null) return invocation;

        targetStr = targetStr.toLowerCase();

        // Self
        if (targetStr.equals("self")) {
            return invocation;
        }

        // Attack target
        if (targetStr.equals("attack_target")) {
            // The entity's line-of-sight component supplies the target. An invoker without one has
            // no attack target.
            LineOfSightComponent losc = invocation.lineOfSightComponent;
            if (losc == null) return null;
            return losc.getClosestVisibleEnemy(gcs);
        }

        // Last killed by player
        if (targetStr.equals("player_last_killed")) {
            if (gcs.lastEntityKilledByPlayer == null) return null;
            return gcs.lastEntityKilledByPlayer;
        }

        // Players attack target
        if (targetStr.equals("players_attack_target")) {
            if (gcs.lastAttackFromPlayer == null) return null;
            return gcs.lastAttackFromPlayer.defender;
        }

        if (targetStr.equals("players_last_attacker")) {
            if (gcs.lastPlayerAttackCombatContext == null) return null;
            if (gcs.lastPlayerAttackCombatContext.attacker == null) return null;
            // A player attacker is excluded, so this only yields a non-player attacker.
            if (gcs.lastPlayerAttackCombatContext.attacker.isPlayer()) return null;
            return gcs.lastPlayerAttackCombatContext.attacker;
        }

        // Player
        if (targetStr.equals("player")) {
            return gcs.player;
        }

        // Master
        if (targetStr.equals("master")) {
            // The follow target of the invoker's map behaviour is treated as its master.
            MapBehaviorComponent behavior = invocation.mapBehaviorComponent;
            if (behavior == null) return null;
            return behavior.getFollowTarget();
        }

        // Return no target
        return null;
    }

    /**
     * Creates one ActiveTrigger per definition, keeping the input order. The returned triggers are
     * not subscribed.
     */
    public static ArrayList<ActiveTrigger> createActiveTriggers(ArrayList<TriggerDefinition> triggerDefinitions) {
        ArrayList<ActiveTrigger> results = new ArrayList<>();
        for (TriggerDefinition key : triggerDefinitions) {
            ActiveTrigger trigger = ActiveTrigger.create(key);
            results.add(trigger);
        }
        return results;
    }

    /**
     * Returns true when the jump requirement is not met. A negative requirement turns the check
     * off. A missing ability or jump tile counts as failing. With a requirement of 3, a line
     * distance of 2 fails and a distance of 3 passes.
     */
    public static boolean doesAbilityJumpCheckFail(AbilityData ability, CombatContext context, int requiresJumpDistance) {
        if (requiresJumpDistance < 0) return false;
        if (ability == null) return true;

        MapPosition startTile = context.jumpStartTile;
        if (startTile == null) return true;

        MapPosition endTile = context.jumpTile;
        if (endTile == null) return true;

        int distance = startTile.lineDistanceTo(endTile);
        if (distance < requiresJumpDistance) return true;

        return false;
    }
}
