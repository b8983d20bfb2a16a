/*
 * Behavior package that, while the monster is in the nyris_seed_growth state, performs a
 * GrowPlantAction and then ends the turn at the owner's movement cost. It needs no setup, so
 * initialize does nothing.
 */
package modules.core.behaviorpackages.nyris;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.TurnCosts;

class NyrisSeedGrowthPackage implements BehaviorPackage
{
    public NyrisSeedGrowthPackage()
    {

    }

    @Override
    public void initialize(Rule startRule) {}

    @Override
    public void apply(RuleSet ruleSet)
    {
        ruleSet
            .whenInState("nyris_seed_growth")
            .thenPerformAction(new GrowPlantAction())
            .thenEndTurn(TurnCosts.MoveCost);
    }
}
