/*
 * Holds, for one state key, the rules checked while that state is current, in insertion order, and
 * the actions run on entering it.
 */
package dot.behavior.rules2;

import java.io.Serializable;
import java.util.ArrayList;

public class BehaviorState<T, C, S>  implements Serializable
{
	private static final long serialVersionUID = -3440508719815745444L;

	public final S key;
	/**
	 * The same Rule instance may sit in several states' lists.
	 */
	public final ArrayList<Rule<T, C, S>> rules;
	public final ArrayList<SimpleAction<T, C>> entryActions;
	public BehaviorState(S key)
	{
		this.key = key;
		rules = new ArrayList<>();
		entryActions = new ArrayList<>();
	}

	public void add(Rule<T, C, S> rule)
	{
		rules.add(rule);
	}

	public void addEntryAction(SimpleAction<T, C> action)
	{
		entryActions.add(action);
	}

}
