/*
 * Builds a rule set that switches a creature between a passive mode (aggressiveMode 0,
 * preferredDistance 2 or 3) and an active mode (aggressiveMode 1, preferredDistance 0). In the
 * "chase", "hunt" and "wander" states, the aggressiveModeChange countdown goes down by one each
 * time the rules run, and the mode flips when it reaches zero. Being attacked can force the active
 * mode early. The "start" state randomly picks the first mode and gives it a random first duration
 * before handing over to "wander". Each update runs the rule set once against the entity.
 */
package modules.core.behaviors.activepassive;

import static modules.core.behaviors.Actions.BackUpAway;
import static modules.core.behaviors.Actions.Chase;
import static modules.core.behaviors.Actions.Wander;
import static modules.core.behaviors.Actions.decreaseCount;
import static modules.core.behaviors.Actions.setValue;
import static modules.core.behaviors.Conditions.ChaseIsWithinPreferenceRange;
import static modules.core.behaviors.Conditions.EnemyAttackedUs;
import static modules.core.behaviors.Conditions.EnemyBesideUs;
import static modules.core.behaviors.Conditions.EnemyTooCloseForPreference;
import static modules.core.behaviors.Conditions.RoomToBackUp;
import static modules.core.behaviors.Conditions.equal;
import static modules.core.behaviors.Conditions.equalOrLess;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import dalrovel.Utils;

import modules.core.behaviors.BehaviorModules;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class ActivePassiveBehavior extends Behaviour {

	private static final long serialVersionUID = -944755843996632733L;

	public final RuleSet ruleSet;

	public ActivePassiveBehavior(GameContextService service, int activeTurns, int passiveTurns) {
		RuleSet ruleSet = new RuleSet();

		// A coin flip chooses the starting mode. Its countdown is random, between 1 and the mode's
		// full length, so creatures built together don't all switch on the same turn.
		if (Utils.randBoolean()) {
			ruleSet.whenInState("start").
					thenPerformAction(setValue("aggressiveMode", 0)).
					thenPerformAction(setValue("aggressiveModeChange", Utils.randInt(1, passiveTurns))).
					thenPerformAction(setValue("preferredDistance", 2)).
					thenSetState("wander");
		} else {
			ruleSet.whenInState("start").
					thenPerformAction(setValue("aggressiveMode", 1)).
					thenPerformAction(setValue("aggressiveModeChange", Utils.randInt(1, activeTurns))).
					thenPerformAction(setValue("preferredDistance", 0)).
					thenSetState("wander");
		}

		// This rule only decrements, so the countdown in the rules below is whatever is left after
		// this step. For example, a creature that starts with 3 reaches 0 after three runs of the
		// rule set.
		ruleSet.whenInState("chase", "hunt", "wander").
				thenPerformAction(decreaseCount("aggressiveModeChange"));
		// When a passive creature's countdown is used up, it turns active for the full activeTurns
		// and wants to close to distance 0.
		ruleSet.whenInState("chase", "hunt", "wander").
				and(equalOrLess("aggressiveModeChange", 0)).
				and(equal("aggressiveMode", 0)).
				thenPerformAction(setValue("aggressiveMode", 1)).
				thenPerformAction(setValue("aggressiveModeChange", activeTurns)).
				thenPerformAction(setValue("preferredDistance", 0));
		// The passive preferred distance is fixed once per behaviour instance. It is 2, or 3 when
		// Utils.roll(0.2) succeeds, and every later passive phase of this creature reuses it.
		int distance = 2;
		if (Utils.roll(0.2)) {
			distance++;
		}
		// This mirrors the rule above: an active creature whose countdown is used up drops back to
		// passive for passiveTurns, keeping the distance chosen above.
		ruleSet.whenInState("chase", "hunt", "wander").
				and(equalOrLess("aggressiveModeChange", 0)).
				and(equal("aggressiveMode", 1)).
				thenPerformAction(setValue("aggressiveMode", 0)).
				thenPerformAction(setValue("aggressiveModeChange", passiveTurns)).
				thenPerformAction(setValue("preferredDistance", distance));

		// Being attacked by an enemy that is not adjacent, while "state" equals 1, forces active
		// mode for a longer time. With the default 10 active turns that is 20 turns, and the
		// countdown restarts even if the creature was already active.
		ruleSet.whenInState("chase", "hunt", "wander").
				and(equal("state", 1)).
				and(EnemyAttackedUs).
				andNot(EnemyBesideUs).
				thenPerformAction(setValue("aggressiveMode", 1)).
				thenPerformAction(setValue("aggressiveModeChange", activeTurns + 10)).
				thenPerformAction(setValue("preferredDistance", 0));

		// too close, and open space to back away
		ruleSet.whenInState("chase").
				and(EnemyTooCloseForPreference).
				andRollSuccess(0.8).
				and(RoomToBackUp).
				thenPerformAction(BackUpAway).
				thenEndTurn(TurnCosts.MoveCost);

		BehaviorModules.AddChaseAndHunt(ruleSet, false);

		// enemy is within preference range, we can approach closer
		ruleSet.whenInState("chase").
				and(ChaseIsWithinPreferenceRange).
				thenPerformAction(Chase).
				thenEndTurn(TurnCosts.MoveCost);

		BehaviorModules.AddWander(ruleSet);

		// This is the last chase rule added here. It makes the creature wander and spend a move
		// turn.
		ruleSet.whenInState("chase").
				thenPerformAction(Wander).
				thenEndTurn(TurnCosts.MoveCost);

		// The rule set must begin in "start" so that the first execute sets aggressiveMode,
		// aggressiveModeChange and preferredDistance before any other rule reads them.
		ruleSet.setState("start");
		this.ruleSet = ruleSet;
	}

	@Override
	public String getCurrentState() {
		return ruleSet.getCurrentState();
	}

	/**
	 * This always reports true, whatever the rule set did this turn.
	 */
	@Override
	public boolean update(GameContextService service, Entity entity) {
		ruleSet.execute(entity, service);
		return true;
	}
}
