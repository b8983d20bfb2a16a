/*
 * Builds a SummonBehavior from the params MinimumTurns and MaximumTurns, which default to -1 so
 * the summon has no lifetime. When a Bonus stat name is given, the player's total for that stat is
 * added to both bounds.
 */
package modules.core.behaviors.summon;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class SummonBehaviorFactory extends BehaviorFactory {

    public SummonBehaviorFactory() {
        super("Summon");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        int min = param.getInt("MinimumTurns", -1);
        int max = param.getInt("MaximumTurns", -1);

        // For example, MinimumTurns 3 with a bonus total of 2.7 gives (int)5.7 = 5. The cast drops
        // the fraction.
        String bonusStat = param.getStr("Bonus");
        if (bonusStat != null) {
            double bonus = service.player.statsComponent.getTotal(bonusStat);
            min = (int)(min + bonus);
            max = (int)(max + bonus);
        }

        return new SummonBehavior(service, min, max);
    }
    
}
