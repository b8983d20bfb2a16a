/*
 * Tests the default entity's map behaviour data for a key and can compare its numeric value with
 * "value" (default 0.0). A missing key param, a missing behaviour component or an absent key
 * fails. With no "operation", presence alone passes. The supported operations are equals, greater,
 * less, greaterOrEqual and lessOrEqual.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class HasBehaviorData extends Condition {

    @Override
    public String getKey() {
        return "HasBehaviorData";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        // Check params
        String key = params.getStr("key", null);
        if (key == null) {
            return false;
        }

        // Check entity
        if (defaultEntity.mapBehaviorComponent == null) {
            return false;
        }

        // Check data
        BehaviorData behaviorData = defaultEntity.mapBehaviorComponent.behaviorData;

        if (!behaviorData.hasValue(key)) {
            return false;
        }

        String operation = params.getStr("operation", null);
        if (operation == null) {
            return true;
        }

        double value = params.getDouble("value", 0.0);
        // The stored value is read as a double. For example, stored 3 with operation "greater" and
        // value 2 gives 3 > 2, which is true, while "lessOrEqual" with value 2 gives false.
        double currentValue = behaviorData.getDouble(key, 0.0);

        boolean result;
        switch (operation) {
            case "equals":
                result = currentValue == value;
                break;
            case "greater":
                result = currentValue > value;
                break;
            case "less":
                result = currentValue < value;
                break;
            case "greaterOrEqual":
                result = currentValue >= value;
                break;
            case "lessOrEqual":
                result = currentValue <= value;
                break;
            // An unrecognised operation name, including a case variant such as "Equals", fails
            // rather than throwing.
            default:
                result = false;
        }
        return result;
    }
}
