/*
 * Attaches one battle rule to a behavior rule set: while the entity is in the battle state, it
 * resolves the battle and ends its turn.
 */
package modules.core.behaviorpackages.factionbattle;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.TurnCosts;

public class FactionBattleBehaviorPackage implements BehaviorPackage
{
    /**
     * Adds nothing to the start rule, so all behavior comes from apply.
     */
    @Override
    public void initialize(Rule startRule)
    {

    }

    @Override
    public void apply(RuleSet ruleSet)
    {
        ruleSet
                .whenInState(FactionBattleState.Battle)
                .thenPerformAction(Actions.UpdateBattle)
                .thenEndTurn(TurnCosts.DefaultCost);
    }
}
