/*
 * Runs a floor rune trap as a rule-based state machine. The rune goes from start to set, then
 * counts the turns in a row in which it sees an enemy, showing the angry sprite while it does.
 * When the count is high enough it fires the trap and enters a randomized cooldown before it arms
 * again. A trigger while set or cooling down sends it to deactivated. The entity values
 * floorRuneCountdown, floorRuneCooldown and lastActionTurn carry the counters and the last zone
 * turn acted in from one turn to the next.
 */
package modules.core.behaviors.floorrune;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.dynamicvalues.DynamicValue;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class FloorRuneBehavior extends Behaviour {

    private static final long serialVersionUID = -1280654078475393906L;

    /**
     * Built once in the constructor and used by both update and getCurrentState, so the current
     * state carries over between turns.
     */
    private final RuleSet ruleSet;

    public FloorRuneBehavior(GameContextService service, String defaultSprite, String angrySprite, int activationCountdown) {

        RuleSet set = new RuleSet();

        // Centre of the random cooldown length drawn each time the trap fires.
        final int TURNS_RESET_TRAP = 20;

        final String Sprite_Default = defaultSprite;
        final String Sprite_Angry = angrySprite;
        final int Turns_Angry_Needed = activationCountdown;

        // Names of per-entity values that several rules read and write; every rule that shares a
        // counter must use the same string.
        String CountDownValue = "floorRuneCountdown";
        String TurnMarkValue = "lastActionTurn";
        String CoolDown = "floorRuneCooldown";

        // Zeroes both counters before arming, so a new rune starts with no sightings and no
        // cooldown.
        set.whenInState("start")
                .thenPerformAction(Actions.setValue(CountDownValue, 0))
                .thenPerformAction(Actions.setValue(CoolDown, 0))
                .thenSetState("set");

        // A triggered rune leaves both the armed and the cooling-down states for deactivated.
        set.whenInState("set","cooldown").and(Conditions.IsTriggered).thenSetState("deactivated");

        // If lastActionTurn already equals the current zone turn, the rune has acted this turn and
        // only ends its turn, so it does not count or cool down twice in one zone turn.
        set.whenInState("set","cooldown").and(Conditions.equal(TurnMarkValue, DynamicValue.ZoneTurn))
                .thenEndTurn(TurnCosts.MapBehaviorSpeed);

        // This rule ends no turn, so the two cooldown rules after it can still apply with the
        // lowered value.
        set.whenInState("cooldown")
                .thenPerformAction(Actions.decreaseCount(CoolDown))
                .thenPerformAction(Actions.setValue(TurnMarkValue, DynamicValue.ZoneTurn));

        // With a cooldown of 20, this is reached after twenty decrements, and the rune rearms.
        set.whenInState("cooldown").and(Conditions.equalOrLess(CoolDown, 0))
                .thenPerformAction(Actions.setValue(TurnMarkValue, DynamicValue.ZoneTurn))
                .thenSetState("set");

        // Ends the turn while the cooldown is still above 0.
        set.whenInState("cooldown")
                .thenEndTurn(TurnCosts.MapBehaviorSpeed);

        // Fires only after Turns_Angry_Needed turns of seeing an enemy in a row, since losing
        // sight resets the count to 0. The bounds passed for the cooldown are 19 and 21.
        set.whenInState("set").and(Conditions.SeeEnemy).and(Conditions.equalOrGreater(CountDownValue,Turns_Angry_Needed))
                .thenPerformAction(Actions.TriggerTrap)
                .thenPerformAction(Actions.setRandomValue(CoolDown, TURNS_RESET_TRAP-1, TURNS_RESET_TRAP+1))
                .thenPerformAction(Actions.setValue(CountDownValue,0))
                .thenPerformAction(Actions.setValue(TurnMarkValue, DynamicValue.ZoneTurn))
                .thenPerformAction(Actions.setSpriteDirect(Sprite_Default))
                .thenSetState("cooldown")
                .thenEndTurn(TurnCosts.MapBehaviorSpeed);

        // floorRuneSeePlayer runs only on the first sighting turn, while the counter is still 0;
        // the next rule then raises the counter to 1.
        set.whenInState("set").and(Conditions.SeeEnemy).and(Conditions.equal(CountDownValue,0))
                .thenPerformAction(Actions.floorRuneSeePlayer());

        // Each sighting turn adds one; with a countdown of 3 the trigger check passes once three
        // turns are counted, and a countdown of 0 passes on the first sighting.
        set.whenInState("set").and(Conditions.SeeEnemy)
                .thenPerformAction(Actions.increaseCount(CountDownValue))
                .thenPerformAction(Actions.setValue(TurnMarkValue, DynamicValue.ZoneTurn))
                .thenPerformAction(Actions.setSpriteDirect(Sprite_Angry))
                .thenEndTurn(TurnCosts.MapBehaviorSpeed);

        // Losing sight restores the default sprite and clears the counter, so broken runs of
        // sightings do not add up.
        set.whenInState("set").andNot(Conditions.SeeEnemy)
                .thenPerformAction(Actions.setSpriteDirect(Sprite_Default))
                .thenPerformAction(Actions.setValue(CountDownValue,0));

        set.setState("start");

        ruleSet = set;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService gContext, Entity myEntity) {
        // Uses executeNoTicks on every update and always reports true.
        ruleSet.executeNoTicks(myEntity, gContext);
        return true;
    }
}
