/*
 * Wraps an ICommand as a chain step that runs it once and reports a new SimpleChainItemResult.
 */
package dot.chaining.chainitems;

import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.SimpleChainItemResult;

import dalrovel.ICommand;

public class CommandChainItem extends ActionChainItem
{
	private final ICommand command;
	private final String name;

	public CommandChainItem(String name, ICommand command)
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
		// The command runs synchronously here, so its exceptions reach the caller before any
		// result exists.
		command.execute();
		return new SimpleChainItemResult();
	}
}
