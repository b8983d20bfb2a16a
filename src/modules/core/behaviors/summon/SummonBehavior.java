/*
 * Controls a summoned unit with a rule set over the states start, wander, chase and hunt. When min
 * is positive, a lifetime turns_alive is drawn from min and max. The counter advances only on
 * turns where the unit lacks the NeverDespawn stat, and the unit deletes itself once the counter
 * reaches the lifetime. Otherwise the unit never expires. On top of that sits the combat logic:
 * seeing an enemy leads to chase, being attacked unseen leads to hunt, and losing the target,
 * losing aggression or a hunt timing out leads back to wander. In chase the unit tries door
 * tactics, then abilities, then attacks, then movement.
 */
package modules.core.behaviors.summon;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class SummonBehavior extends Behaviour {

    private static final long serialVersionUID = 1434723512461589649L;

    /**
     * Built once in the constructor; update and getCurrentState both work on this instance.
     */
    private final RuleSet ruleSet;

    public SummonBehavior(GameContextService service, int min, int max) {

        var ruleSet = new RuleSet();

        // This start rule is registered in both branches, and it draws turns_alive from min and
        // max even when min is not positive. It does not end the turn.
        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setRandomValue("turns_alive", min, max))
                .thenSetState("wander");

        // This allows us to have fixed time summons.
        boolean hasLimitedTurns = min > 0;
        // For example, MinimumTurns 5 and MaximumTurns 10 give a limited summon. The factory
        // default of -1 selects the unlimited branch.
        if (hasLimitedTurns) {
            ruleSet.whenInState("start")
                    .thenPerformAction(Actions.clearValue("count"))
                    .thenPerformAction(Actions.setRandomValue("turns_alive", min, max))
                    .thenSetState("wander");

            // The expiry check is registered before the counter increment. It applies in all three
            // active states, so chasing or hunting does not delay deletion.
            ruleSet.whenInState("wander", "chase", "hunt")
                    .and(Conditions.equalOrGreater("count", "turns_alive"))
                    .thenPerformAction(Actions.DeleteSelf)
                    .thenEndTurn(TurnCosts.DefaultCost);

            // The stat NeverDespawn makes the unit not despawn while it still exists.
            // If that stat runs out, then the counter starts, and it officially expires.
            ruleSet.whenInState("wander", "chase", "hunt")
                    .andNot(Conditions.hasStat("NeverDespawn"))
                    .thenPerformAction(Actions.increaseCount("count"))
                    .thenPerformAction(Actions.CheckAbilities);

        } else {

            // In the unlimited branch the start rule only clears count and sets no lifetime.
            ruleSet.whenInState("start")
                    .thenPerformAction(Actions.clearValue("count"))
                    .thenSetState("wander");

            // Without a lifetime, the only per-turn work in the three active states is the ability
            // check.
            ruleSet.whenInState("wander", "chase", "hunt")
                    .thenPerformAction(Actions.CheckAbilities);
        }

        // Losing aggression overrides both hunt and chase, sending the unit back to wander before
        // any enemy checks.
        ruleSet.whenInState("hunt", "chase")
                .andNot(Conditions.IsAggressive)
                .thenSetState("wander");

        // Spotted an enemy
        ruleSet.whenInState("hunt", "wander")
                .and(Conditions.SeeEnemy)
                .thenSetState("chase");

        // Get agitated
        ruleSet.whenInState("hunt", "wander")
                .and(Conditions.DontSeeEnemy)
                .and(Conditions.EnemyAttackedUs)
                .thenPerformAction(Actions.SelectHuntTarget)
                .thenSetState("hunt");

        // Nothing to chase anymore but there is still enemy
        ruleSet.whenInState("chase")
                .and(Conditions.DontSeeEnemy)
                .and(Conditions.MostRecentChasedEnemyIsAlive)
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
                .thenPerformAction(Actions.SelectHuntTarget)
                .thenSetState("hunt");

        // Nothing to chase anymore at all
        ruleSet.whenInState("chase")
                .and(Conditions.DontSeeEnemy)
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
                .thenSetState("wander");

        // Got bored
        ruleSet.whenInState("hunt")
                .and(Conditions.HuntTimedOut)
                .thenSetState("wander");

        // Use ability
        ruleSet.whenInState("chase")
                .thenPerformAction(Actions.CheckAbilities);

        // Door tactics need all of these together: standing in a door, an enemy adjacent, a 0.5
        // roll succeeding, and allies nearby. The MoveCost turn end is gated on DoorCheese
        // succeeding.
        ruleSet.whenInState("chase")
                .and(Conditions.InDoor)
                .and(Conditions.EnemyBesideUs)
                .andRollSuccess(0.5)
                .and(Conditions.AlliesNearby)
                .thenPerformAction(Actions.DoorCheese)
                .continueIfActionsSucceed()
                .thenEndTurn(TurnCosts.MoveCost);

        // Registered ahead of the plain attack rule, so a usable ability is preferred over a
        // normal attack.
        ruleSet.whenInState("chase")
                .and(Conditions.CanUseAbility)
                .thenPerformAction(Actions.UseAbility)
                .thenEndTurn(TurnCosts.AttackCost);

        // Attack enemy
        ruleSet.whenInState("chase")
                .and(Conditions.InAttackRange)
                .thenPerformAction(Actions.Attack)
                .thenEndTurn(TurnCosts.AttackCost);

        // Moving
        ruleSet.whenInState("hunt")
                .thenPerformAction(Actions.Hunt)
                .continueIfActionsSucceed()
                .thenEndTurn(TurnCosts.MoveCost);

        // Fallback for hunt when the Hunt action does not succeed: the unit drops back to wander.
        ruleSet.whenInState("hunt")
                .thenSetState("wander");

        ruleSet.whenInState("wander")
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);

        // Last chase rule: when the unit cannot use an ability or attack, it moves toward its
        // target at move cost.
        ruleSet.whenInState("chase")
                .thenPerformAction(Actions.Chase)
                .thenEndTurn(TurnCosts.MoveCost);


        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService service, Entity entity) {
        // Uses execute, unlike the steam vent and storm behaviours, which call executeNoTicks; it
        // always returns true.
        this.ruleSet.execute(entity, service);
        return true;
    }
}
