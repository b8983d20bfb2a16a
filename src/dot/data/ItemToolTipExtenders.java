/*
 * Singleton map of tooltip extenders keyed by each extender's own key lowercased; get lowercases
 * its argument and throws for an unknown key.
 */
package dot.data;

import java.util.HashMap;

public class ItemToolTipExtenders
{
	private ItemToolTipExtenders()
	{
	}
	
	public static ItemToolTipExtenders instance = new ItemToolTipExtenders();
	public HashMap<String, ItemToolTipExtender> map = new HashMap<>();
	
	public ItemToolTipExtender get(String key)
	{
		key = key.toLowerCase();
		ItemToolTipExtender item = map.get(key);
		if(item == null) throw new RuntimeException("Unrecognized tooltip extender " + key);
		return item;
	};
	
	/**
	 * Uses the extender's own key, so a null key throws NullPointerException; returns any extender
	 * it replaced.
	 */
	public ItemToolTipExtender put(ItemToolTipExtender itemToolTipExtender)
	{
		return map.put(itemToolTipExtender.key.toLowerCase(), itemToolTipExtender);
	};
	
}
