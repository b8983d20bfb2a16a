/*
 * Builds a timer command from an ITimerCreateCommand and wraps it in a TimerChainItemResult; it
 * places no entity itself.
 */
package dot.chaining.chainitems;

import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.TimerChainItemResult;
import dot.engine.ITimerCommand;
import dot.engine.ITimerCreateCommand;

public class TimerCreateChainItem extends ActionChainItem
{
	private final ITimerCreateCommand command;
	private final String name;

	public TimerCreateChainItem(String name, ITimerCreateCommand command)
	{
		this.command = command;
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public ChainItemResult execute()
	{
		// create() runs when the chain reaches this item, not when the item is built.
		ITimerCommand timer = this.command.create();
		return new TimerChainItemResult(timer);
	}
}
