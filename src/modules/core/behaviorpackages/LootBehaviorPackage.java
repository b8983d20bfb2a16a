/*
 * Gives a creature a "loot" state with three rules: take the nearest loot and change sprite when
 * next to it, aim at loot it can see, and otherwise wander. The package never sets the "loot"
 * state itself, and initialize adds no starting values.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class LootBehaviorPackage implements BehaviorPackage {

    public LootBehaviorPackage() {
    }

    /**
     * The sprite applied after looting; the factory leaves it null when no "sprite" parameter is
     * given.
     */
    public String lootSprite;

    @Override
    public void apply(RuleSet ruleSet) {
        // Looting, the sprite change and the end of the turn all belong to one rule, so the sprite
        // changes only on a turn when NextToLoot holds.
        ruleSet.whenInState("loot")
                .and(Conditions.NextToLoot)
                .thenPerformAction(Actions.LootNearest)
                .thenPerformAction(Actions.setSprite(lootSprite))
                .thenEndTurn(TurnCosts.MoveCost);
        // SetLootGoalTile is added before Wander in the same rule, so the goal tile is already set
        // when the wander action runs.
        ruleSet.whenInState("loot")
                .and(Conditions.SeeLoot)
                .thenPerformAction(Actions.SetLootGoalTile)
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);
        // Wander around looking for loot.

        ruleSet.whenInState("loot")
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * This is typically used to give attributes default values.
     */
    @Override
    public void initialize(Rule startRule) {
    }
}
