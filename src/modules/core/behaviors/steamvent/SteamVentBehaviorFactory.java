/*
 * Gives this factory the key "steamvent" through the superclass constructor. It returns a fresh
 * SteamVentBehavior on every call and ignores both data and params, so vent timing comes only from
 * the behaviour's own random draws.
 */
package modules.core.behaviors.steamvent;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class SteamVentBehaviorFactory extends BehaviorFactory {

    public SteamVentBehaviorFactory() {
        super("steamvent");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        return new SteamVentBehavior(service);
    }
    
}
