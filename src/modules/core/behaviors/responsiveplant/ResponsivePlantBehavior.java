/*
 * Toggles an entity between two animations depending on whether a monster is near, using a small
 * waiting/active state machine. One nearby check with the configured distance gates both
 * transitions, and each update ends the turn at the default cost.
 */
package modules.core.behaviors.responsiveplant;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.actions.SetAnimationAction;
import modules.core.entityconditions.MonsterNearbyNoVision;

public class ResponsivePlantBehavior extends Behaviour {
	private static final long serialVersionUID = 3162629146771216242L;
	
	private final RuleSet ruleSet;
	
	public ResponsivePlantBehavior(GameContextService service, String animation, String animationNear, int distance) {
        RuleSet construction = new RuleSet();
        
        construction.whenInState("start").thenSetState("waiting");
        
        // One condition instance is shared by both transitions, so "near" and "not near" are
        // judged against the same distance.
        MonsterNearbyNoVision nearby = new MonsterNearbyNoVision(distance);
        
        construction.whenInState("waiting").and(nearby).thenSetState("active").thenPerformAction(new SetAnimationAction(animationNear)).thenEndTurn(TurnCosts.DefaultCost);
        construction.whenInState("active").andNot(nearby).thenSetState("waiting").thenPerformAction(new SetAnimationAction(animation)).thenEndTurn(TurnCosts.DefaultCost);
        // Fallback so an update with no state change still ends the turn.
        construction.whenInState("active", "waiting").thenEndTurn(TurnCosts.DefaultCost);
        
        construction.setState("start");
        
        ruleSet = construction;
        
	}

	@Override
	public String getCurrentState() {
		return ruleSet.getCurrentState();
	}

	@Override
	public boolean update(GameContextService s, Entity e) {
		// Uses executeNoTicks, unlike the other behaviors, which call execute.
		ruleSet.executeNoTicks(e, s);
		return true;
	}
}
