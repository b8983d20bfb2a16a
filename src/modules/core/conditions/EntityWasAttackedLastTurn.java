/*
 * Passes when the target resolved from the params by TriggerUtil.getTarget reports it was attacked
 * on the previous turn. If no target resolves, the test fails instead of throwing.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class EntityWasAttackedLastTurn extends Condition {

    @Override
    public String getKey() {
        return "EntityWasAttackedLastTurn";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        Entity target = TriggerUtil.getTarget(service, defaultEntity, params);
        if (target == null) {
            return false;
        }

        return target.wasAttackedLastTurn();
    }
}
