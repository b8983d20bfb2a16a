/*
 * Moves an entity across the overworld. It has a single "wander" state whose rule performs
 * WanderOverworld and ends the turn at MoveCost on every update.
 */
package modules.core.behaviors.overworld;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class OverworldBehavior extends Behaviour {
	private static final long serialVersionUID = -944755843996632733L;
	public final RuleSet ruleSet;
    
	@Override
	public String getCurrentState(){
		return ruleSet.getCurrentState(); 
	}

    public OverworldBehavior(GameContextService context) {

    	RuleSet ruleSet = new RuleSet();

    	// No condition is attached, so every update in this state wanders; nothing ever moves the
    	// entity out of "wander".
    	ruleSet.whenInState("wander")
    	.thenPerformAction(Actions.WanderOverworld)
        .thenEndTurn(TurnCosts.MoveCost);
    	
    	ruleSet.setState("wander");
        this.ruleSet = ruleSet;
    }

    @Override
    public boolean update(GameContextService service, Entity e){
    	this.ruleSet.execute(e, service);

        return true;
    }
}
