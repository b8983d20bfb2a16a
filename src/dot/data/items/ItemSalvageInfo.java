/*
 * Items a salvage yields and whether it needs a bench.
 */
package dot.data.items;

import java.util.ArrayList;

public class ItemSalvageInfo
{
	public boolean requiresBench;
	public ArrayList<ItemStack> items;
}
