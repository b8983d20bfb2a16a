package dot.chaining;

import dot.chaining.chainitems.ChainItem;
import dot.chaining.results.ChainItemResult;

/**
 * Base for chain items that perform an action when executed.
 */
public abstract class ActionChainItem extends ChainItem
{
	@Override
	public abstract ChainItemResult execute( ); // commands that run actions like building UI
}
