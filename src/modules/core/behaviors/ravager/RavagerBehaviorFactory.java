/*
 * Registers the ravager behavior under the key "ravager" and builds a new instance per request.
 */
package modules.core.behaviors.ravager;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class RavagerBehaviorFactory extends BehaviorFactory {

    public RavagerBehaviorFactory() {
        super("ravager");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params parameters) {
        // The behavior data and parameters are ignored, so every ravager gets an identical rule
        // set.
        return new RavagerBehavior(service);
    }

}
