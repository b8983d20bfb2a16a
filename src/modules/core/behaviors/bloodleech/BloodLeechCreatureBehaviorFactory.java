/*
 * Passes the name BloodLeech to BehaviorFactory and builds a new BloodLeechBehavior, with its own
 * RuleSet, on each create call; the supplied behaviour data and parameters are ignored.
 */
package modules.core.behaviors.bloodleech;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class BloodLeechCreatureBehaviorFactory extends BehaviorFactory {

    public BloodLeechCreatureBehaviorFactory() {
        super("BloodLeech");
    }

    @Override
    public Behaviour create(GameContextService gameContext, BehaviorData data, Params dataParameters) {

        return new BloodLeechBehavior(gameContext);
    }
}
