/*
 * Pairs an item key with a fixed amount.
 */
package dot.data.items;

public class SelectableItemStack {
	public String itemKey;
	public int amount;
	
	public SelectableItemStack(String itemKey, int amount) {
		this.itemKey = itemKey;
		this.amount = amount;
	}
}
