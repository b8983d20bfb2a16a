/*
 * Registers the farmer behavior under "farmer" and builds a new FarmerBehavior for each request.
 * It reads neither the behavior data nor the params, so every farmer gets the same rules.
 */
package modules.core.behaviors.farmer;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class FarmerBehaviorFactory extends BehaviorFactory {
    public FarmerBehaviorFactory() {
        super("farmer");
    }

    @Override
    public Behaviour create(final GameContextService gameContext,
                            final BehaviorData behaviorData,
                            final Params params) {

        return new FarmerBehavior(gameContext);
    }
}
