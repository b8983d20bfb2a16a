/*
 * Creates a GhostBehavior for behavior data registered under the name "ghost", reading the stealth
 * range, whether to begin with a wait cycle, and whether the ghost frightens.
 */
package modules.core.behaviors.ghost;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class GhostBehaviorFactory extends BehaviorFactory {

    public GhostBehaviorFactory() {
        super("ghost");
    }

    @Override
    public Behaviour create(GameContextService gContext, BehaviorData data, Params param) {
        // Defaults are a stealth range of 6, no initial wait, so the ghost starts in sleuth, and
        // frightening switched on.
        int StealthRange = param.getInt("stealth_range",6);
        boolean FirstWaitCycle = param.getBoolean("wait", false);
        boolean IsFrightening = param.getBoolean("is_frightening",true);
        return new GhostBehavior(gContext,StealthRange, IsFrightening, FirstWaitCycle);
    }
}
