/*
 * Passes when the player's last attack was aimed at the entity resolved as the trigger's target.
 * If "requiresHit" is true, that attack must also have hit.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerLastAttacked extends Condition {

    @Override
    public String getKey() {
        return "PlayerLastAttacked";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        Entity target = TriggerUtil.getTarget(service, defaultEntity, params);

        if (target == null) {
            return false;
        }

        AttackResult attackResult = service.lastAttackFromPlayer;

        if (attackResult == null) {
            return false;
        }

        // Reference comparison: the defender must be the very same Entity object as the resolved
        // target.
        if (attackResult.defender != target) {
            return false;
        }

        // Defaults to false, so a miss against the target still counts.
        boolean requiresHit = params.getBoolean("requiresHit", false);

        if (requiresHit && !attackResult.isHit()) {
            return false;
        }

        return true;
    }

}
