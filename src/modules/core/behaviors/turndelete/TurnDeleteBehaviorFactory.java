/*
 * Behaviour factory keyed "turn_delete" that reads MinimumTurns and MaximumTurns, both defaulting
 * to 5. It can raise both by the player's total of a named bonus stat, then builds a
 * TurnDeleteBehavior from the result.
 */
package modules.core.behaviors.turndelete;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class TurnDeleteBehaviorFactory extends BehaviorFactory {

    public TurnDeleteBehaviorFactory() {
        super("turn_delete");
    }

    @Override
    public Behaviour create(GameContextService service, BehaviorData data, Params param) {
        int min = param.getInt("MinimumTurns", 5);
        int max = param.getInt("MaximumTurns", 5);

        String bonusStat = param.getStr("Bonus");
        if (bonusStat != null) {
            double bonus = service.player.statsComponent.getTotal(bonusStat);
            // The bonus is added as a double and the sum is truncated toward zero. For example,
            // min 5 with bonus 2.7 gives (int) 7.7 = 7, and a negative bonus lowers both bounds.
            min = (int) (min + bonus);
            max = (int) (max + bonus);
        }
        return new TurnDeleteBehavior(service, min, max);
    }
}
