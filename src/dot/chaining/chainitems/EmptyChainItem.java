/*
 * Chain step that does nothing and returns a SimpleChainItemResult; its name gets an " (empty)"
 * suffix.
 */
package dot.chaining.chainitems;

import dot.chaining.results.ChainItemResult;
import dot.chaining.results.SimpleChainItemResult;

public class EmptyChainItem extends ChainItem
{
	private String name;

	public EmptyChainItem(String name)
	{
		this.name = name;
	}

	@Override public String getName()
	{
		return name + " (empty)";
	}

	@Override public ChainItemResult execute()
	{
		return new SimpleChainItemResult();
	}
}
