/*
 * Registered as "SetGlobalFlag". Takes the same flag, value and increment params as SetFlag but
 * writes to gc.flags, the game-wide string map that WriteLog reads for placeholder replacement.
 * Increments are done in double arithmetic, so the stored value keeps a decimal part. Every path
 * returns true.
 */
package modules.core.immediateEffects.calc;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.Utils;

@Deprecated
public class SetGlobalFlag implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("SetGlobalFlag", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        // Required fields & easy bailout.
        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        // The map behavior component is required, although both paths write only to gc.flags.
        if (mapBehaviorComponent == null) {
            return true;
        }
        String flag = params.getStr("flag", null);
        if (flag == null) {
            return true;
        }

        // With increment false, "value" is stored verbatim as a string.
        boolean increment = params.getBoolean("increment", false);

        // Do math
        if (increment) {
            int value = params.getInt("value", 0);
            // A missing or unparsable flag is treated as 0.0. For example, "5" plus value 2 is
            // stored as "7.0", which parses back correctly on the next increment.
            double amount = Utils.parseDouble(gc.flags.get(flag), 0.0);
            amount += (double) value;
            gc.flags.put(flag, "" + amount);
            return true;
        }

        // Regular string assignment.
        String value = params.getStr("value", null);
        // Without a value, the existing flag is left unchanged.
        if (value == null) {
            return true;
        }
        // Overwrites any earlier value under this flag.
        gc.flags.put(flag, value);
        return true;
    }

    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
