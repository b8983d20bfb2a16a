/*
 * Static helpers that register shared monster rules on a RuleSet for three states: wander, chase
 * and hunt. AddChaseAndHunt first adds the transitions between them: peace returns to wander, an
 * aggressive monster that sees an enemy chases, an unseen attacker starts a hunt, and losing sight
 * ends a chase. It then adds ability, attack, hunt and optional chase-movement rules. AddWander
 * adds the single wandering rule.
 */
package modules.core.behaviors;

import dot.behavior.rules.RuleSet;

public class BehaviorModules
{
    public static void AddChaseAndHunt(RuleSet ruleSet, boolean canChange)
    {
        // manage chase and hunt state changes
        ruleSet.whenInState("chase", "hunt").and(Conditions.Peaceful).thenSetState("wander");
        ruleSet.whenInState("hunt", "wander").and(Conditions.SeeEnemy).and(Conditions.IsAggressive).thenSetState("chase");

        ruleSet.whenInState("hunt", "wander").and(Conditions.DontSeeEnemy).and(Conditions.EnemyAttackedUs).thenPerformAction(Actions.SelectHuntTarget).thenSetState("hunt");

        // This narrower case, where the lost enemy is still alive, is registered before the
        // general lost-sight rule below, which drops straight to wander.
        ruleSet.whenInState("chase").and(Conditions.DontSeeEnemy).and(Conditions.MostRecentChasedEnemyIsAlive).thenPerformAction(Actions.ForgetMostRecentChasedEnemy).thenPerformAction(Actions.SelectHuntTarget).thenSetState("hunt");
        ruleSet.whenInState("chase").and(Conditions.DontSeeEnemy).thenPerformAction(Actions.ForgetMostRecentChasedEnemy).thenSetState("wander");
        ruleSet.whenInState("hunt").and(Conditions.HuntTimedOut).thenSetState("wander");
        
        // abilities
        ruleSet.whenInState("chase").thenPerformAction(Actions.CheckAbilities);
        // Registered after the CheckAbilities rule, so that action has already run before
        // CanUseAbility is tested.
        ruleSet.whenInState("chase").and(Conditions.CanUseAbility).thenPerformAction(Actions.UseAbility).thenEndTurn(TurnCosts.AttackCost);

        // attack
        ruleSet.whenInState("chase").and(Conditions.InAttackRange).thenPerformAction(Actions.Attack).thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState("hunt").thenPerformAction(Actions.Hunt).continueIfActionsSucceed().thenEndTurn(TurnCosts.MoveCost);
        // Registered after the Hunt rule as the hunt state's catch-all that switches back to
        // wander.
        ruleSet.whenInState("hunt").thenSetState("wander");

        // Without canChange, no chase-movement rule is added, so a chasing monster only uses
        // abilities or attacks from where it stands.
        if(canChange)
        {
            ruleSet.whenInState("chase").thenPerformAction(Actions.Chase).thenEndTurn(TurnCosts.MoveCost);
        }
    }

    public static void AddWander(RuleSet ruleSet)
    {
        // wander
        ruleSet.whenInState("wander").thenPerformAction(Actions.Wander).thenEndTurn(TurnCosts.MoveCost);
    }

}
