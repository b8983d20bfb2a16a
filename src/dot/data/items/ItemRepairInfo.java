/*
 * Repair materials, durability (starting at 100) and a never-breaks flag.
 */
package dot.data.items;

import java.util.ArrayList;

public class ItemRepairInfo
{
	public ArrayList<ItemStack> items = new ArrayList<>();
	public double durability = 100;
	public boolean neverBreaks = false;
}
