package dot.chaining.chainitems;

import dot.chaining.ActionChainItem;
import dot.chaining.Chain;
import dot.chaining.results.ChainItemResult;

/**
 * Serves as both the chain item and its own result, so the chain can wait on it directly.
 */
public class WaitOnResultChainItem extends ActionChainItem implements ChainItemResult
{
	private final ChainItem chainItem;
	private final Chain chain;
	private final String name;
	private ChainItemResult result; // result of the watched item, looked up from the chain when this item executes

	public WaitOnResultChainItem(String name, ChainItem chainItem, Chain chain)
	{
		this.chainItem = chainItem;
		this.chain = chain;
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
		// this item is special. it uses the chain to get the previous items' result, using the item as a key.
		// it CANNOT be made until after the item is executed.
		// when executed, it sets the result aside.
		// when "isFinished" is queried, it queries the result.
		result = chain.getResult( chainItem );
		// thenWaitOn only checks that the watched item comes earlier in the chain; this catches
		// one that hasn't run yet.
		if( result == null ) throw new RuntimeException( "Attempt to wait on item " + chainItem.getClass()
																							   .getSimpleName() + " that has not yet begun execution" );
		return this;
	}

	/**
	 * Valid only after execute; before that, result is null and this throws NullPointerException.
	 */
	@Override
	public boolean isFinished()
	{
		return result.isFinished();
	}
}
