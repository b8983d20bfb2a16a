/*
 * Drives a farmer entity through a rule set that switches it between wandering and staying home.
 * The constructor registers every rule and puts the set in "start". update runs the rules against
 * the entity on each call, and getCurrentState reports the rule set's state name. The rules keep
 * three values on the entity: SubState, ChangeAction and MoveDelay.
 */
package modules.core.behaviors.farmer;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.civilian.CivilianActions;

public class FarmerBehavior extends Behaviour {
    private static final long serialVersionUID = -6854711786795139348L;

    private final RuleSet ruleSet;

    public FarmerBehavior(final GameContextService services) {
        final RuleSet ruleSet = new RuleSet();

        // SubState codes that the rules below compare against. They only need to differ from each
        // other.
        final int WANDER_FIELDS = 0, STAY_HOME = 1;

        // Runs once on entry. The farmer starts out wandering, with ChangeAction set to a random
        // count between 200 and 400 before its first switch.
        ruleSet.whenInState("start")
                .thenPerformAction(Actions.setValue("SubState", WANDER_FIELDS))
                .thenPerformAction(Actions.setRandomValue("ChangeAction", 200, 400))
                .thenSetState("move");

        // Both counters are lowered on every pass through "move", ahead of the conditional rules
        // declared after it.
        ruleSet.whenInState("move")
                .thenPerformAction(Actions.decreaseCount("MoveDelay"))
                .thenPerformAction(Actions.decreaseCount("ChangeAction"));

        // While MoveDelay is still zero or more, the turn ends with no movement. A delay of 3
        // therefore takes four decrements to reach -1.
        ruleSet.whenInState("move")
                .and(Conditions.equalOrGreater("MoveDelay", 0))
                .thenEndTurn(TurnCosts.MoveCost);

        // When ChangeAction runs out while wandering, the farmer goes home for 180 to 220. The
        // next rule does the reverse with 350 to 550, so wandering spells are longer than home
        // spells.
        ruleSet.whenInState("move")
                .and(Conditions.equalOrLess("ChangeAction", 0))
                .and(Conditions.equal("SubState", WANDER_FIELDS))
                .thenPerformAction(Actions.setValue("SubState", STAY_HOME))
                .thenPerformAction(Actions.setRandomValue("ChangeAction", 180, 220))
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("move")
                .and(Conditions.equalOrLess("ChangeAction", 0))
                .and(Conditions.equal("SubState", STAY_HOME))
                .thenPerformAction(Actions.setValue("SubState", WANDER_FIELDS))
                .thenPerformAction(Actions.setRandomValue("ChangeAction", 350, 550))
                .thenEndTurn(TurnCosts.MoveCost);

        // Rearms the delay between moves to a value from 3 to 6.
        ruleSet.whenInState("move")
                .thenPerformAction(Actions.setRandomValue("MoveDelay", 3, 6));

        // Performs whichever movement action matches the current SubState.
        ruleSet.whenInState("move")
                .and(Conditions.equal("SubState", WANDER_FIELDS))
                .thenPerformAction(CivilianActions.SlowWanderRooms)
                .thenEndTurn(TurnCosts.MoveCost);
        ruleSet.whenInState("move")
                .and(Conditions.equal("SubState", STAY_HOME))
                .thenPerformAction(CivilianActions.StayHome)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    @Override
    public boolean update(final GameContextService gameContext, final Entity entity) {
        this.ruleSet.execute(entity, gameContext);
        return true;
    }
}
