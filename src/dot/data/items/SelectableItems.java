/*
 * Pool of item keys, each with an amount. getRandom returns one entry of the pool.
 */
package dot.data.items;

import dalrovel.Utils;

import java.util.ArrayList;

public class SelectableItems {
	public ArrayList<SelectableItemStack> itemList;

	public SelectableItems() {
		itemList = new ArrayList<>();
	}
	
	public void add(String key, int min, int max ) {
		// The amount is rolled once here, so repeated picks of one entry return the same amount.
		SelectableItemStack selectableItemStack = new SelectableItemStack(key, Utils.randInt(min, max));
		itemList.add(selectableItemStack);
	}
	
	public SelectableItemStack getRandom(){
		return Utils.randomItem(itemList);
	}
}
