/*
 * Registers the fire behavior as "fire" and builds each FireBehavior from two params. "type"
 * defaults to "fire", which selects the default expiry branch, and "turnsAlive" sets the lifetime.
 */
package modules.core.behaviors.fire;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;
import dalrovel.Utils;

import modules.core.behaviors.Behaviour;

public class FireBehaviorFactory extends BehaviorFactory {

    public FireBehaviorFactory() {
        super("fire");
    }

    @Override
    public Behaviour create(final GameContextService gameContext,
                            final BehaviorData behaviorData,
                            final Params params) {

        final String type = params.getStr("type", "fire");
        // The random fallback between 15 and 30 is computed on every call, even when the param is
        // present, because Java evaluates arguments before getRangedInt runs.
        final int turnsAlive = params.getRangedInt(
                "turnsAlive",
                Utils.randInt(15, 30));

        return new FireBehavior(gameContext, type, turnsAlive);
    }
}
