/*
 * Builds a fighter that alternates between a shield (defend) mode and a sword (attack) mode while
 * using the shared chase, hunt and wander rules. The stored value "state" holds the mode (0 for
 * shield, 1 for sword), and "stateChange" counts the turns until the next switch. Each switch sets
 * the sprite, applies the matching NullDefenderActions stat profile and ends the turn. The
 * starting mode is chosen once, when the behaviour is constructed.
 */
package modules.core.behaviors.nulldefender;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import dalrovel.Utils;

import modules.core.behaviors.Actions;
import modules.core.behaviors.BehaviorModules;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class NullDefenderBehavior  extends Behaviour {
	private static final long serialVersionUID = -944755843996632733L;
	public final RuleSet ruleSet;
    
	@Override
	public String getCurrentState(){
		return ruleSet.getCurrentState(); 
	}

    public NullDefenderBehavior(GameContextService context) {

    	RuleSet ruleSet = new RuleSet();

    	// The coin flip happens here, so only one of the two "start" rules is ever registered for
    	// this instance. The first switch comes after a random 4 to 8 turns.
    	if(Utils.randBoolean()){
	        ruleSet.whenInState("start")
	        .thenPerformAction(Actions.setValue("state", 0))
	        .thenPerformAction(Actions.setValue("stateChange", Utils.randInt(4, 8)))
	        .thenPerformAction(Actions.setSpriteOvercharge("shield"))
	        .thenPerformAction(NullDefenderActions.SetDefendMode)
	        .thenSetState("wander");
    	} else {
	        ruleSet.whenInState("start")
	        .thenPerformAction(Actions.setValue("state", 1))
	        .thenPerformAction(Actions.setValue("stateChange", Utils.randInt(4, 8)))
	        .thenPerformAction(Actions.setSpriteOvercharge("sword"))
	        .thenPerformAction(NullDefenderActions.SetAttackMode)
	        .thenSetState("wander");
    	}
        // count down, then switch between defend and attack mode

        ruleSet.whenInState("chase", "hunt", "wander")
        .thenPerformAction(Actions.decreaseCount("stateChange"));
        
        // Fires once the countdown reaches 0 or below while in shield mode. It resets the
        // countdown to a fixed 8, so only the first interval is random. For example, stateChange 5
        // takes five decrements to reach 0, then the mode flips and the next interval is 8.
        ruleSet.whenInState("chase", "hunt", "wander")
        .and(Conditions.equalOrLess("stateChange", 0))
        .and(Conditions.equal("state", 0))
        .thenPerformAction(Actions.setValue("state", 1))
        .thenPerformAction(Actions.setValue("stateChange", 8))
        .thenPerformAction(Actions.setSpriteOvercharge("sword"))
        .thenPerformAction(NullDefenderActions.SetAttackMode)
        .thenEndTurn(TurnCosts.DefaultCost);

        // Mirror of the rule above for sword mode. Because each rule first checks the current
        // "state", only one of the two can match on a given turn.
        ruleSet.whenInState("chase", "hunt", "wander")
        .and(Conditions.equalOrLess("stateChange", 0))
        .and(Conditions.equal("state", 1))
        .thenPerformAction(Actions.setValue("state", 0))
        .thenPerformAction(Actions.setValue("stateChange", 8))
        .thenPerformAction(Actions.setSpriteOvercharge("shield"))
        .thenPerformAction(NullDefenderActions.SetDefendMode)
        .thenEndTurn(TurnCosts.DefaultCost);
        
        // The movement rules are added after the mode-switch rules, so a due switch is checked
        // before any chase, hunt or wander step.
        BehaviorModules.AddChaseAndHunt(ruleSet, true);
        BehaviorModules.AddWander(ruleSet);
        
        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public boolean update(GameContextService service, Entity e){
    	// Uses execute rather than the executeNoTicks call that MoribundScaleBehavior uses.
    	this.ruleSet.execute(e, service);

        return true;
    }
}
