/*
 * Registered as "set_flag". Writes a flag into the behaviorData of the acting entity's
 * MapBehaviorComponent, so the state belongs to that entity and not to the game. Depending on
 * "increment", it either adds an integer to the stored value or stores a string. Every path,
 * including each bailout, returns true.
 */
package modules.core.immediateEffects.calc;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

@Deprecated
public class SetFlag implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("set_flag", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        // Required fields & easy bailout.
        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        if (mapBehaviorComponent == null) {
            return true;
        }
        String flag = params.getStr("flag", null);
        if (flag == null) {
            return true;
        }

        // increment selects integer arithmetic; otherwise "value" is treated as a string.
        boolean increment = params.getBoolean("increment", false);

        // Do math
        if (increment) {
            int value = params.getInt("value", 0);
            // A flag not yet stored counts as 0. For example, a stored 2 with value 3 becomes 5,
            // and a missing value adds 0.
            int amount = mapBehaviorComponent.behaviorData.getInt(flag, 0);
            amount += value;
            mapBehaviorComponent.behaviorData.setInt(flag, amount);
            return true;
        }

        // Regular string assignment.
        String value = params.getStr("value", null);
        // A missing value leaves the flag unchanged rather than clearing it.
        if (value == null) {
            return true;
        }
        // The string path writes through add, while the increment path uses setInt.
        mapBehaviorComponent.behaviorData.add(flag, value);
        return true;
    }

    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
