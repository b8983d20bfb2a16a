package dot.chaining.chainitems;

import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.WaitForConditionItemResult;

import dalrovel.ICondition;

public class ConditionChainItem extends ActionChainItem
{
	private final ICondition condition;
	private final String name;

	public ConditionChainItem(String name, ICondition condition)
	{
		this.condition = condition;
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * The condition isn't tested here but wrapped in the result, so it delays the chain only when
	 * a thenWaitOn follows this item.
	 */
	@Override
	public ChainItemResult execute()
	{
		// this "should" be stateless -- repeated fast calls or multiple instances should be same.
		return new WaitForConditionItemResult(condition);
	}
}
