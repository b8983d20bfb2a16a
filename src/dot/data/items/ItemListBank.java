/*
 * Single shared bank of item lists, keyed by string.
 */
package dot.data.items;

import dot.data.Bank;

public class ItemListBank extends Bank<String, ItemList>
{
	public static ItemListBank instance = new ItemListBank();


	private ItemListBank()
	{
		// Prevent outside construction
	}
}
