/*
 * Registers the shopkeeper behavior under "shopkeeper".
 */
package modules.core.behaviors.shopkeeper;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class ShopKeeperBehaviorFactory extends BehaviorFactory {

    public ShopKeeperBehaviorFactory() {
        super("shopkeeper");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params parameters) {
        // Parameters and behavior data are unused; every shopkeeper gets the same rules.
        return new ShopKeeperBehavior(service);
    }

}
