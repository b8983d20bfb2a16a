/*
 * Registers the flicker behavior as "flicker" and returns a new FlickerBehavior per request, so
 * each entity draws its own swap amounts. The context, data and params go unused.
 */
package modules.core.behaviors.flicker;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class FlickerBehaviorFactory extends BehaviorFactory {
    public FlickerBehaviorFactory() {
        super("flicker");
    }

    @Override
    public Behaviour create(final GameContextService gameContext,
                            final BehaviorData behaviorData,
                            final Params params) {

        return new FlickerBehavior();
    }
}
