/*
 * Named list of item definitions; the constructor starts it empty.
 */
package dot.data.items;

import java.util.ArrayList;

public class ItemList
{
	public String key;
	public ArrayList<ItemData> items;


	public ItemList()
	{
		items = new ArrayList<>();
	}
}
