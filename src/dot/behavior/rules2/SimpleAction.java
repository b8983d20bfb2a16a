package dot.behavior.rules2;

import dot.behavior.action.ActionResult;

import java.io.Serializable;

/**
 * The ActionResult decides whether the rule continues, is skipped, or ends the turn in
 * GenericRuleSet.
 */
public interface SimpleAction<T, C> extends Serializable
{
	/** Executes an action that alters the game state in some way. May do many and complex things such as rolls, checks,
	 * etc. Can determine whether the turn ends or a new behavior is activated as a result. */
	public ActionResult execute(T entity, C service);
}
