/*
 * Applies a numeric operation to one double in a target entity's behavior data, using the same
 * operation set as ModifyGlobalFlag. The target comes from TriggerUtil, and the key, operation and
 * amount params are read the same way as in Evaluator and ModifyGlobalFlag. It returns false only
 * when no target resolves; every other exit returns true.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;

public class ModifyBehaviorData implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ModifyBehaviorData", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {

        Entity target = TriggerUtil.getTarget(gameContext, entity, params);
        if (target == null)
            return false;

        String key = params.getStr("key", null, entity);
        if (key == null) {
            Logger.warning("Unset ModifyBehaviourData key.");
            return true;
        }
        String operation = params.getStr("operation", null, entity);
        if (operation == null) {
            Logger.warning("Unset ModifyBehaviourData operation.");
            return true;
        }
        Double amountValue = params.getDouble("amount", null, entity);
        // Only lowercase "set" may omit amount, and it then stores 0.0.
        if (amountValue == null && !operation.equals("set")) {
            Logger.warning("Unset ModifyBehaviourData amount.");
            return true;
        }
        double amount = (amountValue != null) ? amountValue : 0.0;

        BehaviorData behaviorData = target.getBehaviorData();
        // Entities without behavior data are left alone, and the call still counts as success.
        if (behaviorData == null)
            return true;

        // A missing key reads as 0.0, so "sub" with amount 3 on a new key stores -3.0.
        double currentValue = behaviorData.getDouble(key, 0.0);

        Double newValue = ModifyGlobalFlag.modify(currentValue, operation, amount);
        if (newValue == null)
            return true;
        // The raw double is stored, without the string formatting used for global flags.
        behaviorData.setDouble(key, newValue);

        // Debug information
        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln("ModifyBehaviorData: " + target + ": " + key + ": " + currentValue + " " + operation + " " + amount + " -> " + newValue);
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
