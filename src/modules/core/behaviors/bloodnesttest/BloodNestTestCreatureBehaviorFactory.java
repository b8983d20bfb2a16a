/*
 * Passes "BloodNestTest" to BehaviorFactory and creates a new BloodNestTestBehavior on each create
 * call; the data and params arguments are not used.
 */
package modules.core.behaviors.bloodnesttest;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class BloodNestTestCreatureBehaviorFactory extends BehaviorFactory {

    public BloodNestTestCreatureBehaviorFactory() {
        super("BloodNestTest");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        return new BloodNestTestBehavior(service);
    }
}
