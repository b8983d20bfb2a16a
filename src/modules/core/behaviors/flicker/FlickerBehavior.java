/*
 * Makes an entity blink between visible and stealthy on a counter. "start" clears the flicker
 * counter and sets the first swap amount. VISIBLE and HIDING each wait until the counter reaches
 * the swap amount; they then toggle stealth, clear the counter, set a new amount and switch state.
 * A rule shared by both states adds one to the counter and ends the turn.
 */
package modules.core.behaviors.flicker;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import dalrovel.Utils;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class FlickerBehavior extends Behaviour {
    public static final String FLICKER_COOLDOWN_KEY = "flicker_count";
    public static final String FLICKER_SWAP_AMOUNT_KEY = "flicker_swap_amount";

    public static final String VISIBLE = "visible", HIDING = "hiding";

    private static final long serialVersionUID = -2878596158400708429L;

    public final RuleSet ruleSet;

    public FlickerBehavior() {
        final RuleSet ruleSet = new RuleSet();

        // Each Utils.randInt here and below runs only once, when the constructor builds the rules.
        // So one instance keeps the same three amounts for every cycle: a first visible spell of 1
        // to 16, and hiding and later visible spells of 16 to 32 each.
        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue(FLICKER_COOLDOWN_KEY))
                .thenPerformAction(Actions.setValue(FLICKER_SWAP_AMOUNT_KEY, Utils.randInt(1, 16)))
                .thenSetState(VISIBLE);
        ruleSet.whenInState(VISIBLE)
                .and(Conditions.equalOrGreater(FLICKER_COOLDOWN_KEY, FLICKER_SWAP_AMOUNT_KEY))
                .thenPerformAction(Actions.SetStealthy_New())
                .thenPerformAction(Actions.clearValue(FLICKER_COOLDOWN_KEY))
                .thenPerformAction(Actions.setValue(FLICKER_SWAP_AMOUNT_KEY, Utils.randInt(16, 32)))
                .thenSetState(HIDING)
                .thenEndTurn(TurnCosts.DefaultCost);

        // Unlike the VISIBLE switch, this rule does not end the turn itself.
        ruleSet.whenInState(HIDING)
                .and(Conditions.equalOrGreater(FLICKER_COOLDOWN_KEY, FLICKER_SWAP_AMOUNT_KEY))
                .thenPerformAction(Actions.SetNotStealthy_New())
                .thenPerformAction(Actions.clearValue(FLICKER_COOLDOWN_KEY))
                .thenPerformAction(Actions.setValue(FLICKER_SWAP_AMOUNT_KEY, Utils.randInt(16, 32)))
                .thenSetState(VISIBLE);

        // Counting rule for both states. With a swap amount of 20, the state switches once the
        // counter has been raised to 20.
        ruleSet.whenInState(VISIBLE, HIDING)
                .thenPerformAction(Actions.increaseCount(FLICKER_COOLDOWN_KEY))
                .thenEndTurn(TurnCosts.DefaultCost);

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
