/*
 * Drives a courier entity. In deliver_mail it walks toward the player; once adjacent while still
 * holding items, it opens a dialog and switches to leave, and with no items it switches to leave
 * at once. In leave it deletes itself once the player can no longer see it. Otherwise it moves
 * away from the player and wanders when that move does not succeed.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class DeliverMailBehaviorPackage implements BehaviorPackage {

    public DeliverMailBehaviorPackage() {

    }

    @Override
    public void initialize(Rule startRule) {

    }

    @Override
    public void apply(RuleSet ruleSet) {

        // The dialog, the state change and the end of the turn all happen in a single move-cost
        // turn.
        ruleSet.whenInState("deliver_mail")
                .and(Conditions.PlayerIsAdjacent)
                .and(Conditions.HasItems)
                .thenPerformAction(Actions.InitiateDialog)
                .thenSetState("leave")
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("deliver_mail")
                .andNot(Conditions.HasItems)
                .thenSetState("leave")
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("deliver_mail")
                .thenPerformAction(Actions.MoveTowardsPlayer)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("leave")
                .andNot(Conditions.VisibleToPlayer)
                .thenPerformAction(Actions.DeleteSelf)
                .thenEndTurn(TurnCosts.MoveCost);

        // The turn ends here only if MoveAwayFromPlayer succeeds; otherwise the wander rule below
        // moves the courier instead.
        ruleSet.whenInState("leave")
                .thenPerformAction(Actions.MoveAwayFromPlayer)
                .continueIfActionsSucceed()
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("leave")
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);

    }
}
