/*
 * Adds a monster's combat state machine to a RuleSet. Rules move the monster between start, hunt,
 * chase, flee and a caller-chosen resting state. Each rule either changes state or performs
 * actions and ends the turn at a move or attack cost. apply reads the public fields once as tuning
 * parameters, so they must be set before it is called. A chance or timeout of zero leaves its rule
 * out entirely. When aggressiveTimeout is positive, the entity values aggressive and
 * aggressionTimeout track a temporary anger that starts when the monster is attacked and counts up
 * until it wears off.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.EntityCondition;
import dot.behavior.rules.RuleSet;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 *
 * Combat rules for monsters
 *
 *    Parameters:
 *        enableFlee = true,
 *        aggressiveTimeout = 0,
 *        preferredDistance = 0.0,
 *        preferredDistanceStepBackChance = 0.0,
 *        stepBackChance = 0.0,
 *        doorCheese = 0.0,
 *        fireStepOffChance = 1
 *
 */
@Deprecated
public class CombatBehaviorPackage
{
    /**
     * Only whether this is above zero matters here: it enables the preferred-distance back-away
     * rule (together with preferredDistanceStepBackChance) and makes the chase movement rule
     * require ChaseIsWithinPreferenceRange.
     */
    public double preferredDistance;
    public double preferredDistanceStepBackChance;
    /**
     * Roll chance for backing up at random when an enemy is too close for a ranger; zero or less
     * leaves that rule out.
     */
    public double stepBackChance;
    /**
     * Roll chance for the DoorCheese action while standing in a door next to an enemy with allies
     * nearby; zero or less leaves that rule out.
     */
    public double doorCheese;

    public boolean enableFlee = true;
    /**
     * When positive, turns on the aggression-tracking rules, and aggressionTimeout is counted up
     * toward this value while aggressive is set; for example, 3 means the third increase makes the
     * monster neutral again.
     */
    public int aggressiveTimeout;
    /**
     * Any value above zero registers the fire step-off rule, and this value is passed as its roll
     * chance.
     */
    public int fireStepOffChance = 1;

    /**
     * Registers every rule in a fixed order. Within each state the conditional rules come before
     * the unconditional ones, such as the plain chase move and the final flee wander, which act as
     * fallbacks. returnState is the resting state the monster leaves on meeting an enemy and goes
     * back to when it loses one.
     */
    public void apply(RuleSet ruleSet, String returnState)
    {
        // Built once and shared by the rules below: true while the entity value aggressive is at
        // least 1, which the attacked rule sets and the timeout rule clears.
        EntityCondition aggressive = Conditions.equalOrGreater("aggressive", 1);

        // Any of the three active states switches to flee whenever IsFleeEnable holds; this rule
        // is registered ahead of all other combat rules.
        ruleSet.whenInState("hunt", "chase", "wander")
                .and(Conditions.IsFleeEnable)
                .thenSetState("flee");

        // A monster that is no longer aggressive drops out of hunt or chase back to its resting
        // state.
        ruleSet.whenInState("hunt", "chase").
         andNot(Conditions.IsAggressive).
         thenSetState(returnState);

        // Being attacked sets aggressive to 1, restarts aggressionTimeout at 0, drops neutrality,
        // shows the angry sprite and starts a chase.
        if (aggressiveTimeout > 0){
            ruleSet.whenInState("hunt",
                returnState)
                    .and(Conditions.EnemyAttackedUs)
                    .and(Conditions.IsAggressive)
                    .thenPerformAction(Actions.setValue("aggressive", 1))
                    .thenPerformAction(Actions.makeNotNeutral())
                    .thenPerformAction(Actions.setValue("aggressionTimeout", 0))
                    .thenPerformAction(Actions.setSprite("angry"))
                    .thenSetState("chase");
        }

        // With timeouts on, seeing an enemy starts a chase only while aggressive is set, so a
        // monster that has calmed down ignores visible enemies until it is attacked again.
        if (aggressiveTimeout > 0) {
            ruleSet.whenInState("hunt",
                returnState)
                    .and(Conditions.SeeEnemy)
                    .and(aggressive)
                    .and(Conditions.IsAggressive)
                    .thenSetState("chase");
        } else {
            // Without timeouts, seeing an enemy while IsAggressive holds is enough to start a
            // chase.
            ruleSet.whenInState("hunt",
                returnState).
                    and(Conditions.SeeEnemy).
                    and(Conditions.IsAggressive).
                    thenSetState("chase");
        }

        // An attacker the monster cannot see still draws it: SelectHuntTarget picks a target and
        // the state becomes hunt.
        ruleSet.whenInState("hunt",
            returnState).
            and(Conditions.DontSeeEnemy).
            and(Conditions.EnemyAttackedUs).
                thenPerformAction(Actions.SelectHuntTarget).
                and(Conditions.IsAggressive).
                thenSetState("hunt");

        // Losing sight of a chased enemy that is still alive turns the chase into a hunt for a
        // newly selected target.
        ruleSet.whenInState("chase").
            and(Conditions.DontSeeEnemy).
            and(Conditions.MostRecentChasedEnemyIsAlive).
            thenPerformAction(Actions.ForgetMostRecentChasedEnemy).
            thenPerformAction(Actions.SelectHuntTarget).
            thenSetState("hunt");

        // Losing sight of any other chased enemy ends the chase and returns the monster to its
        // resting state.
        ruleSet.whenInState("chase").
                and(Conditions.DontSeeEnemy).
                thenPerformAction(Actions.ForgetMostRecentChasedEnemy).
                thenSetState(returnState);

        ruleSet.whenInState("hunt").
                and(Conditions.HuntTimedOut).
                thenSetState(returnState);

        // CheckAbilities runs on each chase pass without ending the turn or changing state.
        ruleSet.whenInState("chase").
                thenPerformAction(Actions.CheckAbilities);

        // The step-back rules come before the attack rules, so a successful roll spends the turn
        // on movement instead of attacking.
        if (stepBackChance > 0.0) {
            ruleSet.whenInState("chase").
                    and(Conditions.EnemyTooCloseForRanger).
                    andRollSuccess(stepBackChance).
                    and(Conditions.RoomToBackUp).
                    thenPerformAction(Actions.BackUpRandom).
                    thenEndTurn(TurnCosts.MoveCost);
        }

        if (preferredDistance > 0.0 && preferredDistanceStepBackChance > 0.0) {
            ruleSet.whenInState("chase").
                    and(Conditions.EnemyTooCloseForPreference).
                    andRollSuccess(preferredDistanceStepBackChance).
                    and(Conditions.RoomToBackUp).
                thenPerformAction(Actions.BackUpAway).
                    thenEndTurn(TurnCosts.MoveCost);
        }

        // Stepping off fire is considered only when in attack range, and the turn ends only if
        // FireStepOff succeeds.
        if (fireStepOffChance > 0) {
            ruleSet.whenInState("chase").
                    and(Conditions.InAttackRange).
                    and(Conditions.StandingOnFire).
                    andRollSuccess(fireStepOffChance).
                    thenPerformAction(Actions.FireStepOff).
                    continueIfActionsSucceed().
                    thenEndTurn(TurnCosts.MoveCost);
        }

        if (doorCheese > 0.0) {
            ruleSet.whenInState("chase").
                    and(Conditions.InDoor).
                    and(Conditions.EnemyBesideUs).
                    andRollSuccess(doorCheese).
                    and(Conditions.AlliesNearby).
                    thenPerformAction(Actions.DoorCheese).
                    continueIfActionsSucceed().
                    thenEndTurn(TurnCosts.MoveCost);
        }
        // Using an ability is tried before a plain attack; both cost an attack turn.
        ruleSet.whenInState("chase").
                and(Conditions.CanUseAbility).
                thenPerformAction(Actions.UseAbility).
                thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState("chase").
                and(Conditions.InAttackRange).
                thenPerformAction(Actions.Attack).
                thenEndTurn(TurnCosts.AttackCost);

        // While aggressive, each pass through this rule in any of the three states adds one to
        // aggressionTimeout.
        if (aggressiveTimeout > 0){
            ruleSet.whenInState(returnState, "chase", "hunt").
                    and(aggressive).
                    thenPerformAction(Actions.increaseCount("aggressionTimeout"));
        }

        // Once the count reaches aggressiveTimeout (for example, the third increase when the
        // timeout is 3), the monster resets the counter, becomes neutral, clears aggressive,
        // restores its default sprite and goes back to rest.
        if (aggressiveTimeout > 0) {
            ruleSet.whenInState(returnState, "chase", "hunt").
                    and(Conditions.equalOrGreater("aggressionTimeout", aggressiveTimeout)).
                    thenPerformAction(Actions.setValue("aggressionTimeout", 0)).
                    thenPerformAction(Actions.makeNeutral()).
                    thenPerformAction(Actions.setValue("aggressive", 0)).
                    thenPerformAction(Actions.setSprite("default")).
                    thenSetState(returnState);
        }
        // The turn ends here only if Hunt succeeds; otherwise the unconditional hunt rule after it
        // sends the monster back to returnState.
        ruleSet.whenInState("hunt").
                thenPerformAction(Actions.Hunt).
                continueIfActionsSucceed().
                thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("hunt").
                thenSetState(returnState);

        // With a preferred distance, the monster moves toward its target only while
        // ChaseIsWithinPreferenceRange holds; without one, it always chases.
        if (preferredDistance > 0.0) {
            ruleSet.whenInState("chase")
             .and(Conditions.ChaseIsWithinPreferenceRange)
             .thenPerformAction(Actions.Chase)
             .thenEndTurn(TurnCosts.MoveCost);
        } else {
            ruleSet.whenInState("chase").
                    thenPerformAction(Actions.Chase).
                    thenEndTurn(TurnCosts.MoveCost);
        }

        // With timeouts on, start also clears aggression and makes the monster neutral before
        // handing over to the resting state.
        if (aggressiveTimeout > 0) {
            ruleSet.whenInState("start").
                    thenPerformAction(Actions.setValue("aggressive", 0)).
                    thenPerformAction(Actions.makeNeutral()).
                    thenSetState(returnState);
        } else {
            ruleSet.whenInState("start").thenSetState(returnState);
        }

        // Leaves flee for the resting state as soon as IsFleeEnable no longer holds.
        ruleSet.whenInState("flee").
                andNot(Conditions.IsFleeEnable).
                thenSetState(returnState);

        // A fleeing monster backs away when there is room and wanders otherwise.
        ruleSet.whenInState("flee").
                and(Conditions.RoomToBackUp).
                thenPerformAction(Actions.BackUpAway).
                thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("flee").
                thenPerformAction(Actions.Wander).
                thenEndTurn(TurnCosts.MoveCost);
    }
}
