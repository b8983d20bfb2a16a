/*
 * A rule passes when every added condition holds. RuleSet then runs its actions, switches to
 * outState if one is set, and ends the turn when consumesTurn is set; the builder methods return
 * this for chaining.
 */
package dot.behavior.rules;

import dot.GameContextService;
import dot.engine.component.Entity;

import dalrovel.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Rule implements Serializable{
	
	
	private static final long serialVersionUID = -3266067550480453655L;

	private final ArrayList<EntityCondition> conditions;
	
	public ArrayList<SimpleAction> actions;
	
	public String outState = null;
	
	private TurnCost cost = null;
	
	public boolean consumesTurn = false;

	public boolean actionsMustSucceed = false;
	
	public Rule() {
		conditions = new ArrayList<>();
	}
	
	
	public Rule and(EntityCondition condition) {
		conditions.add(condition);
		
		return this;
	}

	public Rule continueIfActionsSucceed(){
		actionsMustSucceed = true;

		return this;
	}

	public Rule andNot(EntityCondition condition) {
		conditions.add(new ReverseCondition(condition));

		return this;
	}


	/**
	 * Stops at the first failing condition, so later ones are not tested; a rule with no
	 * conditions always passes.
	 */
	public boolean passes(Entity entity, GameContextService gs) {
		for(EntityCondition condition : this.conditions) {
			boolean pass = condition.test(entity, gs);
			
			if(pass == false) {
				return false;
			}
		}
		
		return true;
	}

	public Rule andRollSuccess(double roll) {
		conditions.add(new EntityCondition() {

			private static final long serialVersionUID = -7638733970957779158L;

			@Override
			public boolean test(Entity entity, GameContextService gs) {
				// Rolls again on every test, so the same rule can pass on one turn and fail on the
				// next.
				return Utils.roll(roll);
			}
			
		});
		
		return this;
	}

	public Rule thenPerformAction(SimpleAction action) {
		if(actions == null) {
			actions = new ArrayList<>();
		}
		actions.add(action);
	
		//Adding an action switches back to non-turn-consuming behavior.
		this.consumesTurn = false;
		
		return this;
	}


	/**
	 * Also clears consumesTurn, so thenEndTurn must come after thenSetState and thenPerformAction
	 * in a chain to take effect.
	 */
	public Rule thenSetState(String state) {
		this.outState = state;
		this.consumesTurn = false;
		
		return this;
	}


	public Rule thenEndTurn(TurnCost cost) {
		this.consumesTurn = true;
		this.cost = cost;
		
		return this;
	}


	/**
	 * Without a TurnCost, the rule costs 100 ticks.
	 */
	public int getCost(Entity entity, GameContextService gs) {
		if(cost == null) {
			return 100;
		}
		
		return this.cost.get(entity, gs);
	}


}
