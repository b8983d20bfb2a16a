/*
 * Compares the total of stat "key" on the resolved target with "amount". With no amount (read as
 * -1), any positive total passes; otherwise the total must reach amount. A null target or missing
 * stats component fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class HasRealmInsight extends Condition {

    @Override
    public String getKey() {
        return "HasRealmInsight";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        String statKey = params.getStr("key");
        int amount = params.getInt("amount", -1);
        Entity entity = TriggerUtil.getTarget(service, defaultEntity, params);
        if (entity == null) {
            return false;
        }

        if (entity.statsComponent == null) {
            return false;
        }

        double hasAmount = entity.statsComponent.getTotal(statKey);
        // For example, a total of 2.5 passes with no amount and with amount 2, but fails with
        // amount 3. An explicit amount of -1 behaves like no amount.
        if (amount == -1) {
            return hasAmount > 0; //greater than none.
        } else {
            return hasAmount >= amount; //greater or equal.
        }
    }

}
