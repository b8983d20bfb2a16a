/*
 * Runs a stationary summoned plant that lives for a set number of its own turns and then deletes
 * itself. Construction receives the lifetime range, and the "start" rule picks a random
 * "turns_alive" within it and zeroes a turn counter. While "rooted", the plant uses an ability
 * when it can, otherwise attacks a target in range, otherwise just ends its turn.
 */
package modules.core.behaviors.plantsummon;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class PlantSummonBehavior extends Behaviour {
	private static final long serialVersionUID = 1434723512461589649L;
	private final RuleSet ruleSet;
    
	@Override
	public String getCurrentState(){
		return ruleSet.getCurrentState(); 
	}

    public PlantSummonBehavior(GameContextService context, int timeToLive_min, int timeToLive_max) {
        RuleSet ruleSet = new RuleSet();

        ruleSet.whenInState("start")
        .thenPerformAction(Actions.clearValue("count"))
        .thenPerformAction(Actions.setRandomValue("turns_alive", timeToLive_min, timeToLive_max))
        .thenSetState("rooted");
        
        // The expiry check comes before the increment. With turns_alive 5, the count reaches 5 on
        // the fifth rooted turn and the plant is deleted on the sixth, assuming the counter starts
        // at zero once cleared.
        ruleSet.whenInState("rooted")
        .and(Conditions.equalOrGreater("count", "turns_alive"))
        .thenPerformAction(Actions.DeleteSelf)
        .thenEndTurn(TurnCosts.DefaultCost);

        // rooted

        ruleSet.whenInState("rooted")
        .thenPerformAction(Actions.increaseCount("count"))
        .thenPerformAction(Actions.CheckAbilities);

        // These rules are listed in priority order: ability first, then a melee attack, then an
        // idle end of turn at MoveCost.
        ruleSet.whenInState("rooted")
        .and(Conditions.CanUseAbility)
        .thenPerformAction(Actions.UseAbility)
        .thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState("rooted")
        .and(Conditions.InAttackRange)
        .thenPerformAction(Actions.Attack)
        .thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState("rooted")
        .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("chase")
        .thenEndTurn(TurnCosts.MoveCost);
        
        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public boolean update(GameContextService service, Entity e){
    	this.ruleSet.execute(e, service);
        return true;
    }
}
