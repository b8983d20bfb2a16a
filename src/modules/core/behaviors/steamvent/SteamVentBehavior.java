/*
 * Drives a steam vent through a timed on/off cycle using a rule set. The start state clears the
 * counter, shows the off sprite and draws turnsOn from 15 to 30 and turnsOff from 18 to 28. These
 * values are drawn only once, so every cycle of one vent has the same lengths. In the on and off
 * states the counter grows each turn. When it reaches the limit for the current state, the counter
 * is reset, the sprite changes, the damage area is added or removed through SteamVentActions, and
 * the state flips.
 */
package modules.core.behaviors.steamvent;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class SteamVentBehavior extends Behaviour {

    private static final long serialVersionUID = -610936270420003367L;
    /**
     * Built once in the constructor; it holds the current state that getCurrentState reports.
     */
    private final RuleSet ruleSet;

    public SteamVentBehavior(GameContextService service) {

        RuleSet ruleSet = new RuleSet();

        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setSpriteDirect("vent_off"))
                .thenPerformAction(Actions.setRandomValue("turnsOn", 15, 30))
                .thenPerformAction(Actions.setRandomValue("turnsOff", 18, 28))
                .thenSetState("off")
                .thenEndTurn(TurnCosts.DefaultCost);
        // This rule has no end turn and is registered ahead of both threshold checks, so each
        // turn's increment is counted before the limits are compared.
        ruleSet.whenInState("on", "off")
                .thenPerformAction(Actions.increaseCount("count"));

        // For example, with turnsOn drawn as 20, the vent stays on until count reaches 20, then
        // removes its damage area and switches to off with a fresh count.
        ruleSet.whenInState("on")
                .and(Conditions.equalOrGreater("count", "turnsOn"))
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setSpriteDirect("heat_vent_off"))
                .thenPerformAction(SteamVentActions.DisableSteamDamage)
                .thenSetState("off")
                .thenEndTurn(TurnCosts.DefaultCost);

        ruleSet.whenInState("off")
                .and(Conditions.equalOrGreater("count", "turnsOff"))
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setSpriteDirect("heat_vent_on"))
                .thenPerformAction(SteamVentActions.EnableSteamDamage)
                .thenSetState("on")
                .thenEndTurn(TurnCosts.DefaultCost);

        ruleSet.whenInState("set")
                .thenPerformAction(Actions.increaseCount("count"))
                .thenEndTurn(TurnCosts.DefaultCost);

        // Registered last, this rule ends the turn at default cost on every on or off turn where
        // no threshold was met.
        ruleSet.whenInState("on", "off")
                .thenEndTurn(TurnCosts.DefaultCost);

        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService service, Entity entity) {
        // Uses executeNoTicks, unlike SummonBehavior, which calls execute; the method always
        // returns true.
        this.ruleSet.executeNoTicks(entity, service);
        return true;
    }
}
