/*
 * Pauses a chain for a fixed delay: each execute returns a new CountdownChainItemResult, which
 * Chain sets as its waitingOn.
 */
package dot.chaining.chainitems;

import dot.GameContextService;
import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.CountdownChainItemResult;

public class WaitChainItem extends ActionChainItem
{
	private final String name;
	private final GameContextService service;
	private int milliseconds;

	public WaitChainItem(GameContextService service, String name, int milliseconds)
	{
		this.milliseconds = milliseconds;
		this.service = service;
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
		// A new countdown is made on each call, so a rerun waits the full delay again.
		return new CountdownChainItemResult(service, milliseconds);
	}
}
