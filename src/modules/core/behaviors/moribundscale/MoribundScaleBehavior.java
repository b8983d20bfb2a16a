/*
 * Drives a scale object that switches between a lit and an unlit sprite. It moves from "waiting"
 * to "alert" when anyone comes within 3, and back again when nobody is within 3. Each switch plays
 * a click sound. Every update runs the rule set once, starting in "waiting".
 */
package modules.core.behaviors.moribundscale;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class MoribundScaleBehavior extends Behaviour {
	private static final long serialVersionUID = -1280654078475393906L;
	private final RuleSet ruleSet;
    
	@Override
	public String getCurrentState(){
		return ruleSet.getCurrentState(); 
	}

    public MoribundScaleBehavior() {

    	RuleSet ruleSet = new RuleSet();

    	// Both transition rules test the same radius of 3, so the object stays alert exactly as
    	// long as someone remains within that range.
    	ruleSet.whenInState("waiting")
    	.and(Conditions.AnyoneNearby(3))
    	.thenPerformAction(Actions.setSpriteDirect("moribund_scale_standard_light"))
    	.thenPerformAction(Actions.PlaySound("special_click_10", true))
    	.thenSetState("alert")
    	.thenEndTurn(TurnCosts.DefaultCost);
    	
    	ruleSet.whenInState("alert")
    	.andNot(Conditions.AnyoneNearby(3))
    	.thenPerformAction(Actions.setSpriteDirect("moribund_scale_standard"))
    	.thenPerformAction(Actions.PlaySound("special_click_35", true))
    	.thenSetState("waiting")
    	.thenEndTurn(TurnCosts.DefaultCost);
    	
    	// Fallback for both states. It is added after the two transition rules, so those are
    	// checked first and this one only ends the turn when neither matched.
    	ruleSet.whenInState("alert", "waiting")
    	.thenEndTurn(TurnCosts.DefaultCost);

    	
    	ruleSet.setState("waiting");
    	
        this.ruleSet = ruleSet;
    }

    @Override
    public boolean update(GameContextService service, Entity e){
    	this.ruleSet.executeNoTicks(e, service);

        // Always reports true; the rule set alone decides what happens.
        return true;
    }
}
