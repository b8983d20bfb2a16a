/*
 * Base for a named check on an item stack: subclasses decide whether it applies to a stack,
 * whether the stack passes, and the tooltip text describing it.
 */
package dot.data;

import dot.data.items.ItemStack;

public abstract class ItemIdentifyCheck
{
	public String key;

	public ItemIdentifyCheck(String key)
	{
		super();
		this.key = key;
	}

	public abstract String getTooltipDescription(ItemStack itemStack);

	public abstract boolean check(ItemStack itemStack);

	public abstract boolean isRelevant(ItemStack stack);

}
