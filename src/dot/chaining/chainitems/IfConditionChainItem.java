/*
 * Runs a wrapped chain item only if a condition passes against GameContextService.serviceLocator,
 * and otherwise returns a SimpleChainItemResult; the second constructor first wraps an
 * ITimerCommand in a TimerChainItem.
 */
package dot.chaining.chainitems;

import dot.GameContextService;
import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.SimpleChainItemResult;
import dot.engine.ITimerCommand;

import dalrovel.ICondition;

public class IfConditionChainItem extends ActionChainItem
{
	private final String name;
	private final ICondition condition;
	private final ChainItem chainItem;

	public IfConditionChainItem(ICondition condition, ChainItem chainItem)
	{
		this.name = "Conditional " + chainItem.getName();
		this.condition = condition;
		this.chainItem = chainItem;
	}

	public IfConditionChainItem(String name, ICondition condition, ITimerCommand timerCommand)
	{
		// Reads the service locator when this item is built, so it must already be set by then.
		var timerChainItem = new TimerChainItem(GameContextService.serviceLocator, name, timerCommand);
		this.name = "Conditional " + name;
		this.condition = condition;
		this.chainItem = timerChainItem;
	}

	@Override public String getName()
	{
		return this.name;
	}

	@Override public ChainItemResult execute()
	{
		var service = GameContextService.serviceLocator;
		// A null condition passes, and the test runs when the chain reaches this item, not when
		// the item is built.
		var canProceed = condition == null || condition.test(service);
		if( canProceed ) {
			return this.chainItem.execute();
		} else {
			return new SimpleChainItemResult();
		}
	}
}
