/*
 * Passes when the most recently processed result in the player's last attack combat context was a
 * hit. A missing context, or no processed result yet, makes it fail.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.animation.CombatContext;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerLastAttackHit extends Condition {

    @Override
    public String getKey() {
        return "PlayerLastAttackHit";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        CombatContext lastAttack = service.lastPlayerAttackCombatContext;

        if (lastAttack == null) {
            return false;
        }

        // Only the latest processed result is examined, so an earlier hit in the same attack does
        // not count if the latest result is a miss.
        AttackResult latest = lastAttack.getLastProcessedAttackResult();

        if (latest == null) {
            return false;
        }

        if (!latest.isHit()) {
            return false;
        }

        return true;
    }

}
