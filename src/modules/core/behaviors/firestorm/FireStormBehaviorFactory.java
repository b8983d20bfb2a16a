/*
 * Registers the behavior as "fire_storm". Every storm gets a lifetime of 20 passes, because
 * neither the params nor the behavior data are read.
 */
package modules.core.behaviors.firestorm;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class FireStormBehaviorFactory extends BehaviorFactory {

    public FireStormBehaviorFactory() {
        super("fire_storm");
    }

    @Override
    public Behaviour create(GameContextService gameContext, BehaviorData behaviorData, Params params) {
        final int turnsAlive = 20;

        return new FireStormBehavior(gameContext, turnsAlive);
    }
}
