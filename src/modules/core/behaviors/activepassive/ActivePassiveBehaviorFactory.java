/*
 * Registers the behaviour under the key "active_passive" and builds it from the "activeTurns" and
 * "passiveTurns" parameters, each defaulting to 10 when missing.
 */
package modules.core.behaviors.activepassive;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class ActivePassiveBehaviorFactory extends BehaviorFactory {

    public ActivePassiveBehaviorFactory() {
        super("active_passive");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {

        int activeTurns = param.getInt("activeTurns", 10);
        int passiveTurns = param.getInt("passiveTurns", 10);

        return new ActivePassiveBehavior(service, activeTurns, passiveTurns);
    }
}
