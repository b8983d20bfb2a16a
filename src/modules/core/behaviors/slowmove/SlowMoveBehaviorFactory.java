/*
 * Registers the "slowmove" behaviour name.
 */
package modules.core.behaviors.slowmove;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class SlowMoveBehaviorFactory extends BehaviorFactory {

    public SlowMoveBehaviorFactory() {
        super("slowmove");
    }

    @Override
    public Behaviour create(GameContextService services, BehaviorData data, Params params) {
        // Both data and params are ignored, since SlowMoveBehavior takes no settings.
        return new SlowMoveBehavior(services);
    }
}
