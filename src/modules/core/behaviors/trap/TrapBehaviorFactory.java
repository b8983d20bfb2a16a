/*
 * Behaviour factory keyed "trap" whose create call builds a fresh TrapBehavior and ignores the
 * behaviour data and params it is given.
 */
package modules.core.behaviors.trap;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class TrapBehaviorFactory extends BehaviorFactory {

    public TrapBehaviorFactory() {
        super("trap");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        return new TrapBehavior(service);
    }
}
