/*
 * Creates a GuardBehavior for behavior data registered under the name "guard" and sets its path
 * tile id before the rule set is first built.
 */
package modules.core.behaviors.guard;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class GuardBehaviorFactory extends BehaviorFactory {

    public GuardBehaviorFactory() {
        super("guard");
    }

    @Override
    public Behaviour create(GameContextService gContext, BehaviorData data, Params param) {

        GuardBehavior guardBehavior = new GuardBehavior(gContext);

        // The byte cast keeps only the low 8 bits, so 200 becomes -56; the default is 8.
        guardBehavior.wanderPathTileId = (byte) param.getInt("wanderPathTileId", 8);

        return guardBehavior;
    }
}
