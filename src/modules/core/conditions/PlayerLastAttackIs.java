/*
 * Checks the player's last attack result against optional filters: whether it is a direct physical
 * attack, whether it is melee, and the distance from attacker to defender. Each filter applies
 * only when its parameter is present, and every present filter must agree. With no filters at all,
 * any stored attack passes. The two static helpers take any AttackResult and are public, so they
 * can be applied to other attacks as well. In debug plus developer mode, each checked value is
 * printed.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.Utils;

public class PlayerLastAttackIs extends Condition {

    @Override
    public String getKey() {
        return "PlayerLastAttackIs";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        AttackResult attackResult = service.lastAttackFromPlayer;

        if (attackResult == null) {
            return false;
        }

        // A null stored attack has already returned false, so the helper always receives an
        // attack.
        boolean result = attackIs(attackResult, params);

        return result;
    }

    public static boolean attackIs(AttackResult attack, Params params) {
        // The null default tells an absent parameter apart from an explicit false. An explicit
        // false requires the attack not to be a direct physical attack.
        Boolean isDirectPhysicalAttack = params.getBoolean("isDirectPhysicalAttack", null);

        if (isDirectPhysicalAttack != null) {
            boolean directPhysicalAttack = attack.isDirectPhysicalAttack();

            if (GameSettings.debugMode && GameSettings.developerMode) {
                Utils.devDebugPrintln(attack + " .isDirectPhysicalAttack(): " + directPhysicalAttack);
            }

            if (directPhysicalAttack != isDirectPhysicalAttack) {
                return false;
            }
        }

        // Same three-way handling as above: absent skips the check, and true or false must equal
        // the attack's melee flag.
        Boolean isMelee = params.getBoolean("isMelee", null);

        if (isMelee != null) {
            boolean melee = attack.isMelee();

            if (GameSettings.debugMode && GameSettings.developerMode) {
                Utils.devDebugPrintln(attack + " .isMelee(): " + melee);
            }

            if (melee != isMelee) {
                return false;
            }
        }

        if (!attackDistanceIs(attack, params)) {
            return false;
        }

        return true;
    }

    public static boolean attackDistanceIs(AttackResult attack, Params params) {
        // Example: distanceAtMost 3 with distanceGreaterThan 1 accepts distances above 1 up to 3.
        // A distance of 1 fails and a distance of 3 passes.
        Integer distanceAtMost = params.getInt("distanceAtMost");
        Integer distanceGreaterThan = params.getInt("distanceGreaterThan");

        if (distanceAtMost == null && distanceGreaterThan == null) {
            return true;
        }

        Entity attacker = attack.attacker;
        Entity defender = attack.defender;

        // A limit is set but one side is missing, so no distance can be measured and the attack is
        // rejected.
        if (attacker == null || defender == null) {
            return false;
        }

        double distance = attacker.lineDistanceTo(defender);

        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln(attack + " distance: " + distance);
        }

        if (distanceAtMost != null && distance > distanceAtMost) {
            return false;
        }

        if (distanceGreaterThan != null && distance <= distanceGreaterThan) {
            return false;
        }

        return true;
    }

}
