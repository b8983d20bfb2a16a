/*
 * Gives a monster an inert behavior: in the empty state it does nothing and ends each turn at the
 * default cost.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.TurnCosts;

class EmptyBehaviorPackage implements BehaviorPackage {

    public EmptyBehaviorPackage() {

    }

    @Override
    public void initialize(Rule startRule) {

    }

    @Override
    public void apply(RuleSet ruleSet) {
        ruleSet.whenInState("empty").thenEndTurn(TurnCosts.DefaultCost);
    }
}
