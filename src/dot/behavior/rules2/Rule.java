/*
 * Describes one rule built by chained calls. All its conditions must pass, then its actions run,
 * an optional state change applies and the turn may end. GenericRuleSet reads the public fields
 * while running rules.
 */
package dot.behavior.rules2;

import dalrovel.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Rule<T, C, S> implements Serializable
{
	private static final long serialVersionUID = -3266067550480453655L;
	private final ArrayList<EntityCondition<T, C, S>> conditions = new ArrayList<EntityCondition<T, C, S>>();
	public boolean consumesTurn = false;
	public boolean actionsMustSucceed = false;
	/**
	 * Stays null until the first thenPerformAction; GenericRuleSet checks for null before running
	 * actions.
	 */
	public ArrayList<SimpleAction<T, C>> actions;
	public S outState = null;
	private TurnCost<T, C, S> cost = null;

	public Rule<T, C, S> and(EntityCondition<T, C, S> condition)
	{
		conditions.add(condition);
		return this;
	}

	/** If set, the rule is skipped as soon as one of its actions is not performed */
	public Rule<T, C, S> continueIfActionsSucceed()
	{
		this.actionsMustSucceed = true;
		return this;
	}

	public Rule<T, C, S> andNot(EntityCondition<T, C, S> condition)
	{
		conditions.add(new ReverseCondition<T, C, S>(condition));
		return this;
	}

	/**
	 * A rule with no conditions always passes, and checking stops at the first failing condition.
	 */
	public boolean passes(T entity, C service)
	{
		for (EntityCondition<T, C, S> condition : conditions)
		{
			if (!condition.test(entity, service))
			{
				return false;
			}
		}
		return true;
	}

	// The roll is made anew each time the condition is tested.
	public Rule<T, C, S> andRollSuccess(double roll)
	{
		conditions.add(new EntityCondition<T, C, S>()
		{
			private static final long serialVersionUID = -7638733970957779158L;

			@Override
			public boolean test(T entity, C service)
			{
				return Utils.roll(roll);
			}
		});
		return this;
	}

	public Rule<T, C, S> thenPerformAction(SimpleAction<T, C> action)
	{
		if (actions == null)
		{
			actions = new ArrayList<SimpleAction<T, C>>();
		}
		actions.add(action);
		// Resets consumesTurn, as thenSetState also does, so thenEndTurn must come last in a chain
		// to take effect.
		consumesTurn = false;
		return this;
	}

	public Rule<T, C, S> thenSetState(S state)
	{
		outState = state;
		consumesTurn = false;
		return this;
	}

	public Rule<T, C, S> thenEndTurn(TurnCost<T, C, S> cost)
	{
		consumesTurn = true;
		this.cost = cost;
		return this;
	}

	public int getCost(T entity, C service)
	{
		if (cost == null)
		{
			// Without a cost from thenEndTurn, the cost is 100.
			return 100;
		}
		return cost.get(entity, service);
	}


}
