/*
 * Passes when the entity picked by TriggerUtil.getTarget reports that it attacked on the previous
 * turn. A null target fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class EntityDidAttackLastTurn extends Condition {

    @Override
    public String getKey() {
        return "EntityDidAttackLastTurn";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        Entity target = TriggerUtil.getTarget(service, defaultEntity, params);
        if (target == null) {
            return false;
        }

        return target.didAttackLastTurn();
    }

    /**
     * This subclass runs the same test under a second key, "EntityAttackedLastTurn", so params
     * written with either name reach this logic.
     */
    public static class EntityAttackedLastTurn extends EntityDidAttackLastTurn {

        @Override
        public String getKey() {
            return "EntityAttackedLastTurn";
        }

    }
}
