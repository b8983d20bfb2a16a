/*
 * Random chance check. An "oddsOf"/"oddsIn" pair takes priority; otherwise a single "odds" value
 * is rolled. With neither given, the condition always passes.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.Utils;

public class Roll extends Condition {

    @Override
    public String getKey() {
        return "roll";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        double odds = params.getDouble("odds", -1.0);
        int oddsOf = params.getInt("oddsOf", -1);
        int oddsIn = params.getInt("oddsIn", -1);

        // Both values must be given. A lone oddsOf or oddsIn is ignored and falls through to the
        // odds check.
        if (oddsOf != -1 && oddsIn != -1) {
            return Utils.roll(oddsOf, oddsIn);
        }

        if (odds == -1.0) {
            return true;
        }

        return Utils.roll(odds);
    }

}
