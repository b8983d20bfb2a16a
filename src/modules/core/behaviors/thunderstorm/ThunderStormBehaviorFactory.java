/*
 * Gives this factory the key "thunder_storm" and gives every storm a fixed lifetime of 20 turns,
 * ignoring behaviour data and params.
 */
package modules.core.behaviors.thunderstorm;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class ThunderStormBehaviorFactory extends BehaviorFactory {

    public ThunderStormBehaviorFactory() {
        super("thunder_storm");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        return new ThunderStormBehavior(service, 20);
    }

}
