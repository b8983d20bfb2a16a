/*
 * Drives the ravager as a rule-based state machine that alternates between a stealthy wandering
 * phase and a visible pursuit phase. In sleuth it counts hidden turns until a random threshold of
 * 40 to 55 is met, then reveals and teleports to a seen enemy; being attacked can also end the
 * phase. Chase and hunt share counters for visible turns and attacks. The ravager backs off to
 * sleuth after 25 visible turns or after a random 3 to 6 attacks. The named counters live as
 * values on the entity and are cleared on state entry.
 */
package modules.core.behaviors.ravager;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class RavagerBehavior extends Behaviour {
    private static final long serialVersionUID = 7405384045655735251L;

    private final RuleSet ruleSet;

    // States
    private final String SLEUTH = "sleuth";
    private final String CHASE = "chase";
    private final String HUNT = "hunt";

    public RavagerBehavior(GameContextService service) {
        RuleSet construction = new RuleSet();

        construction.addEntryAction(SLEUTH, Actions.SetStealthy);
        construction.addEntryAction(SLEUTH, RavagerActions.RemoveSpeedBonus);
        // Clearing every chase-phase counter here is what lets the 25-turn and attack limits start
        // fresh on the next reveal, because chase entry does not reset "attacks" or
        // "turnsVisible".
        construction.addEntryAction(SLEUTH, Actions.clearValue("attacks"));
        construction.addEntryAction(SLEUTH, Actions.clearValue("turnsVisible"));
        construction.addEntryAction(SLEUTH, Actions.clearValue("turnsHidden"));
        construction.addEntryAction(SLEUTH, Actions.clearValue("attacksRequired"));
        construction.addEntryAction(SLEUTH, Actions.setRandomValue("turnsHiddenRequired", 40, 55));

        // A hit while stealthy only triggers a reveal half the time, via a 0.5 roll.
        construction.whenInState(SLEUTH).and(Conditions.EnemyAttackedUs).andRollSuccess(0.5)
                .thenPerformAction(Actions.SetNotStealthy).thenSetState(CHASE);
        // Both conditions are needed: after, say, 47 hidden turns against a threshold of 47, the
        // ravager still waits until an enemy is in sight before teleporting.
        construction.whenInState(SLEUTH).and(Conditions.equalOrGreater("turnsHidden", "turnsHiddenRequired"))
                .and(Conditions.SeeEnemy).thenPerformAction(Actions.SetNotStealthy)
                .thenPerformAction(Actions.TeleportToTarget).thenSetState(CHASE);
        // This sleuth rule has no condition, so it is the step that advances "turnsHidden" toward
        // its threshold.
        construction.whenInState(SLEUTH).thenPerformAction(Actions.increaseCount("turnsHidden"))
                .thenPerformAction(RavagerActions.RavagerWander);

        construction.addEntryAction(CHASE, RavagerActions.AddSpeedBonus);
        construction.addEntryAction(CHASE, Actions.clearValue("turnsHidden"));
        construction.addEntryAction(CHASE, Actions.clearValue("turnsHiddenRequired"));
        construction.addEntryAction(CHASE, Actions.setRandomValue("attacksRequired", 3, 6));

        // Runs in both pursuit states, so time spent hunting also counts toward the 25-turn
        // visibility limit.
        construction.whenInState(CHASE, HUNT).thenPerformAction(Actions.CheckAbilities)
                .thenPerformAction(Actions.increaseCount("turnsVisible"));
        construction.whenInState(CHASE, HUNT).and(Conditions.equalOrGreater("turnsVisible", 25))
                .thenPerformAction(Actions.BackUpRandom).thenSetState(SLEUTH);
        construction.whenInState(CHASE, HUNT).and(Conditions.equalOrGreater("attacks", "attacksRequired"))
                .thenPerformAction(Actions.BackUpRandom).thenSetState(SLEUTH);
        construction.whenInState(CHASE).and(Conditions.CanUseAbility).thenPerformAction(Actions.UseAbility)
                .thenPerformAction(Actions.increaseCount("attacks")).thenEndTurn(TurnCosts.AttackCost);
        // The attack is counted before it is made, so the "attacks" threshold check above sees it
        // on the next update.
        construction.whenInState(CHASE).and(Conditions.SeeEnemy).and(Conditions.InAttackRange)
                .thenPerformAction(Actions.increaseCount("attacks")).thenPerformAction(Actions.Attack)
                .thenEndTurn(TurnCosts.AttackCost);
        construction.whenInState(CHASE).and(Conditions.SeeEnemy).andNot(Conditions.InAttackRange)
                .thenPerformAction(Actions.Chase).thenEndTurn(TurnCosts.MoveCost);
        construction.whenInState(CHASE).and(Conditions.DontSeeEnemy).and(Conditions.MostRecentChasedEnemyIsAlive)
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy).thenPerformAction(Actions.SelectHuntTarget)
                .thenSetState(HUNT);
        construction.whenInState(CHASE).and(Conditions.DontSeeEnemy)
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy).thenSetState(SLEUTH);

        construction.whenInState(HUNT).and(Conditions.SeeEnemy).thenSetState(CHASE);
        construction.whenInState(HUNT).and(Conditions.HuntTimedOut).thenSetState(SLEUTH);
        // The turn is ended only when Hunt succeeds; otherwise the following rule sends the
        // ravager back to sleuth.
        construction.whenInState(HUNT).thenPerformAction(Actions.Hunt).continueIfActionsSucceed().thenEndTurn(TurnCosts.MoveCost);
        construction.whenInState(HUNT).thenSetState(SLEUTH);

        construction.whenInState("start").thenSetState(SLEUTH);

        // Starting in "start" instead of SLEUTH means the first update reaches SLEUTH through a
        // transition, the same way later returns do.
        construction.setState("start");

        ruleSet = construction;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService s, Entity e) {
        // Always reports true, whatever the rules did this update.
        ruleSet.execute(e, s);
        return true;
    }

}
