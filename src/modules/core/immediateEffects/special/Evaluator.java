/*
 * Reads a numeric value from either the global flags or the dynamic params store, applies an
 * operation to it with ModifyGlobalFlag.modify, and writes the formatted result back to the same
 * store. The "type" param picks the store: "global" uses gameContext.flags, and any other value,
 * including the default "dynamic", uses the dynamic params of Params.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.Utils;

public class Evaluator implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("Evaluator", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        String type = params.getStr("type", "dynamic", entity);
        String key = params.getStr("key", null, entity);
        if (key == null) {
            Logger.warning("Unset Evaluator key.");
            return true;
        }
        String operation = params.getStr("operation", null, entity);
        if (operation == null) {
            Logger.warning("Unset Evaluator operation.");
            return true;
        }
        Double amountValue = params.getDouble("amount", null, entity);
        // Only the exact lowercase "set" may omit amount, and it then sets the value to 0.0; other
        // operations without an amount log a warning and change nothing.
        if (amountValue == null && !operation.equals("set")) {
            Logger.warning("Unset Evaluator amount.");
            return true;
        }
        double amount = (amountValue != null) ? amountValue : 0.0;

        double currentValue;
        if (type.equals("global"))
            currentValue = Utils.parseDouble(gameContext.flags.get(key), 0.0);
        else {
            Params dynamicParams = Params.getDynamicParams();
            // A key absent from the store starts at 0.0, so "add" with amount 2 on a new key
            // stores "2".
            currentValue = dynamicParams.getDouble(key, 0.0);
        }

        Double newValue = ModifyGlobalFlag.modify(currentValue, operation, amount);
        // Null means an unknown operation, and the stored value is left unchanged.
        if (newValue == null)
            return true;
        String result = ModifyGlobalFlag.valueAsString(newValue);
        if (type.equals("global"))
            gameContext.flags.put(key, result);
        else
            Params.saveDynamicParam(key, result);
        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        // These lookups use plain defaults rather than the entity-aware lookups in execute, so a
        // missing amount reads as 0.0 in the text.
        String key = params.getStr("key", "unknown");
        String type = params.getStr("type", "dynamic");
        String operation = params.getStr("operation", "unknown");
        double amount = params.getDouble("amount", 0.0);

        return "Evaluates and modifies parameter '" + key + "' of type '" + type + "' by performing operation '" + operation + "' with amount '" + amount + "'.";
    }
}
