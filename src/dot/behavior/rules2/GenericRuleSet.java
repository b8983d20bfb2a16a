/*
 * Runs a per-state rule machine for an entity. Rules and entry actions are registered against
 * states, which are created lazily in a map, and setState picks the current one. Each execute call
 * checks the current state's rules in order and runs the actions of the rules that pass. It may
 * then switch state, run the new state's entry actions and end the turn.
 */
package dot.behavior.rules2;

import dot.behavior.action.ActionResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericRuleSet<T, C, S> implements Serializable
{
	private static final long serialVersionUID = -6807730080615566211L;
	private final HashMap<S, BehaviorState<T, C, S>> stateCache = new HashMap<S, BehaviorState<T, C, S>>();
	private S currentState;

	/**
	 * Registers one shared rule in both states, so changes to the returned rule affect both.
	 */
	public Rule<T, C, S> whenInState(S state1, S state2)
	{
		Rule<T, C, S> rule = new Rule<T, C, S>();
		getState(state1).add(rule);
		getState(state2).add(rule);
		return rule;
	}

	public Rule<T, C, S> whenInState(S state1, S state2, S state3, S state4, S state5)
	{
		Rule<T, C, S> rule = new Rule<T, C, S>();
		getState(state1).add(rule);
		getState(state2).add(rule);
		getState(state3).add(rule);
		getState(state4).add(rule);
		getState(state5).add(rule);
		return rule;
	}

	public Rule<T, C, S> whenInState(S state1, S state2, S state3, S state4)
	{
		Rule<T, C, S> rule = new Rule<T, C, S>();
		getState(state1).add(rule);
		getState(state2).add(rule);
		getState(state3).add(rule);
		getState(state4).add(rule);
		return rule;
	}

	/**
	 * An empty list yields a rule that no state reaches.
	 */
	public Rule<T, C, S> whenInState(List<S> states)
	{
		Rule<T, C, S> rule = new Rule<T, C, S>();
		for (S state : states)
		{
			getState(state).add(rule);
		}
		return rule;
	}

	public Rule<T, C, S> whenInState(S state1, S state2, S state3)
	{
		Rule<T, C, S> rule = new Rule<T, C, S>();
		getState(state1).add(rule);
		getState(state2).add(rule);
		getState(state3).add(rule);
		return rule;
	}

	/** Adds an action that runs whenever the given state is entered */
	public void addEntryAction(S state, SimpleAction<T, C> action)
	{
		BehaviorState<T, C, S> behaviorState = getState(state);
		behaviorState.addEntryAction(action);
	}

	public Rule<T, C, S> whenInState(S state)
	{
		Rule<T, C, S> rule = new Rule<T, C, S>();
		this.getState(state).add(rule);
		return rule;
	}

	private BehaviorState<T, C, S> getState(S state)
	{
		// Creates and caches an empty state on first use, so a rule can name a state before
		// anything else is registered for it.
		return stateCache.computeIfAbsent(state, k -> new BehaviorState<T, C, S>(state));
	}

	public void setState(S state)
	{
		currentState = state;
	}

	public S getCurrentState()
	{
		return currentState;
	}

	public void execute(T entity, C service)
	{
		// The second pass covers a state change. A rule that switches state without ending the
		// turn makes runRules return false, so the new state's rules are checked in the same call.
		// Any further switch waits for the next call.
		boolean turnFinished = runRules(entity, service);
		if (turnFinished)
		{
			return;
		}

		turnFinished = runRules(entity, service);
		if (turnFinished)
		{
			return;
		}
	}

	private boolean runRules(T entity, C service)
	{
		// Uses get rather than getState, so an unknown current state returns false without adding
		// an empty entry.
		BehaviorState<T, C, S> behaviorState = stateCache.get(currentState);
		if (behaviorState == null)
		{
			return false;
		}
		ArrayList<Rule<T, C, S>> rules = behaviorState.rules;
		boolean didTriggerTurnEnd = false;

		for (Rule<T, C, S> rule : rules)
		{
			if (rule.passes(entity, service))
			{
				ArrayList<SimpleAction<T, C>> actions = rule.actions;
				boolean skipRule = false;
				if (actions != null)
				{
					for (SimpleAction<T, C> action : actions)
					{
						ActionResult result = action.execute(entity, service);
						if (result == ActionResult.PerformedAndTurnEnded)
						{
							didTriggerTurnEnd = true;
							break;
						}

						// With continueIfActionsSucceed, an action that is not performed skips the
						// rest of the rule, including its state change, and checking moves on to
						// the next rule.
						if (result == ActionResult.NotPerformed && rule.actionsMustSucceed)
						{
							skipRule = true;
							break;
						}
					}
				}

				if (skipRule)
				{
					continue;
				}
				else
				{
					if (rule.outState != null)
					{
						currentState = rule.outState;
						BehaviorState<T, C, S> state = getState(currentState);
						if (state != null)
						{
							for (SimpleAction<T, C> action : state.entryActions)
							{
								action.execute(entity, service);
							}
						}
					}
				}

				// A turn end returns true at once, and a state change alone stops this pass with
				// false. Otherwise the next rule is checked too.
				if (rule.consumesTurn || didTriggerTurnEnd)
				{
					return true;
				}
				else if (rule.outState != null)
				{
					return false;
				}
			}
		}

		return false;
	}
}
