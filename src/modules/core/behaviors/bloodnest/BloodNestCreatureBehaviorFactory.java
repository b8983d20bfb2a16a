/*
 * Passes "BloodNest" to BehaviorFactory and builds a new BloodNestBehavior on each create call,
 * ignoring the supplied data and params.
 */
package modules.core.behaviors.bloodnest;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class BloodNestCreatureBehaviorFactory extends BehaviorFactory {

    public BloodNestCreatureBehaviorFactory() {
        super("BloodNest");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        return new BloodNestBehavior(service);
    }
}
