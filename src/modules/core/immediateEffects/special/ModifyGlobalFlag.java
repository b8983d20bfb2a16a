/*
 * Holds the shared arithmetic used by the flag and behavior-data effects, and as an effect itself
 * applies that arithmetic to a string-valued global flag. The double overload of modify does the
 * math, the string overload parses and re-formats around it, and valueAsString decides how a
 * result is written back. Evaluator and ModifyBehaviorData call these static methods, so changes
 * to operations or formatting affect all three effects.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.Utils;

public class ModifyGlobalFlag implements ImmediateEffectFactory {
    /**
     * Operation names are matched case-insensitively, with several aliases. The comparison
     * operations return 1.0 for true and 0.0 for false, so their results can be stored as flags.
     * An unknown name logs a warning and returns null, which callers treat as leaving the value
     * unchanged.
     */
    public static Double modify(double value, String operation, double amount) {
        Double result;
        switch (operation.toLowerCase()) {
            case "set":
                result = amount;
                break;
            case "add":
                result = value + amount;
                break;
            case "sub":
            case "subtract":
                result = value - amount;
                break;
            case "mul":
            case "multiply":
                result = value * amount;
                break;
            case "div":
            case "divide":
                // This follows double arithmetic, so an amount of 0 yields infinity or NaN rather
                // than throwing.
                result = value / amount;
                break;
            case "min":
            case "minimum":
                result = Math.min(value, amount);
                break;
            case "max":
            case "maximum":
                result = Math.max(value, amount);
                break;
            case "greater_than":
                result = value > amount ? 1.0 : 0.0;
                break;
            case "less_than":
                result = value < amount ? 1.0 : 0.0;
                break;
            case "equal_to":
                // This is exact double equality, so comparing 0.1 + 0.2 with 0.3 gives 0.0.
                result = value == amount ? 1.0 : 0.0;
                break;
            default:
                Logger.warning("ModifyGlobalFlag: unknown operation '" + operation + "'.");
                result = null;
        }
        return result;
    }
    public static String modify(String value, String operation, double amount) {
        // A null or unparsable stored value counts as 0.0, so "add" 5 on an unset flag gives "5".
        double currentValue = Utils.parseDouble(value, 0.0);
        Double newValue = modify(currentValue, operation, amount);
        if (newValue == null)
            return null;
        return valueAsString(newValue);
    }
    public static String valueAsString(double value) {
        String result;
        // Whole numbers are printed without a decimal part, so 4.0 becomes "4"; other values are
        // passed through Utils.roundDown with 6 before String.valueOf.
        if (value == Math.floor(value)) {
            result = String.valueOf((int) value);
        }
        else {
            double roundedValue = Utils.roundDown(value, 6);
            result = String.valueOf(roundedValue);
        }
        return result;
    }

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ModifyGlobalFlag", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {

        String flagKey = params.getStr("global_flag", null, entity);
        if (flagKey == null) {
            Logger.warning("Unset ModifyGlobalFlag key.");
            return true;
        }
        String operation = params.getStr("operation", null, entity);
        if (operation == null) {
            Logger.warning("Unset ModifyGlobalFlag operation.");
            return true;
        }
        Double amountValue = params.getDouble("amount", null, entity);
        // This check is case-sensitive: "set" may omit amount, but "SET" without an amount is
        // rejected even though modify would accept the name.
        if (amountValue == null && !operation.equals("set")) {
            Logger.warning("Unset ModifyGlobalFlag amount.");
            return true;
        }
        double amount = (amountValue != null) ? amountValue : 0.0;

        // Uses getFlag and setFlag, unlike Evaluator, which reads and writes gameContext.flags
        // directly.
        String currentValue = gameContext.getFlag(flagKey);
        String newValue = modify(currentValue, operation, amount);
        if (newValue == null)
            return true;
        gameContext.setFlag(flagKey, newValue);

        // Debug information
        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln("ModifyGlobalFlag: " + flagKey + ": " + currentValue + " " + operation + " " + amount + " -> " + newValue);
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
