/*
 * Deprecated condition that compares the numeric value of a global flag with a bound. Only one
 * bound is applied: "less_than" is checked first, and "greater_than" only when less_than is
 * absent. The flag is parsed as a double with -999 as the fallback.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.Utils;

@Deprecated
public class GlobalFlagCompare extends Condition {

    @Override
    public String getKey() {
        return "GlobalFlagCompare";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        String key = params.getStr("key");
        {
            Double lessThan = params.getDouble("less_than");
            if (lessThan != null) {
                // When parsing falls back to -999 the test passes, and so does a flag that
                // actually holds -999. For example, flag "3" with less_than 5 passes, and the same
                // flag with greater_than 5 fails.
                double value = Utils.parseDouble(service.getFlag(key), -999);
                if (value == -999) {
                    return true; // default value does not interfere with the condition.
                }
                if (value < lessThan) {
                    return true;
                }
                return false;
            }
        }

        {
            Double greaterThan = params.getDouble("greater_than");
            if (greaterThan != null) {
                double value = Utils.parseDouble(service.getFlag(key), -999);
                if (value == -999) {
                    return true; // default value does not interfere with the condition.
                }
                if (value > greaterThan) {
                    return true;
                }
                return false;
            }
        }

        // Neither bound was given, so the condition fails.
        return false;
    }
}
