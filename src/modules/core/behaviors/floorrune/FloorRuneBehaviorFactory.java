/*
 * Builds a FloorRuneBehavior for behavior data registered under the name "floorrune", reading both
 * sprite names and the number of sighting turns needed before the trap fires.
 */
package modules.core.behaviors.floorrune;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class FloorRuneBehaviorFactory extends BehaviorFactory {

    public FloorRuneBehaviorFactory() {
        super("floorrune");
    }

    @Override
    public Behaviour create(GameContextService gContext, BehaviorData data, Params param) {

        // Both sprites are null when their parameter is absent; trap_countdown defaults to 20
        // turns.
        String defaultSprite = param.getStr("default_sprite", null);
        String angrySprite = param.getStr("angry_sprite", null);
        int activatioNeeded = param.getInt("trap_countdown", 20);

        return new FloorRuneBehavior(gContext, defaultSprite, angrySprite, activatioNeeded);
    }
}
