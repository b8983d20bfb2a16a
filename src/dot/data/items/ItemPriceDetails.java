/*
 * Trade flag and price figures for an item.
 */
package dot.data.items;

public class ItemPriceDetails
{
	public boolean canTrade;
	public int standardPrice;
	public int buyPrice;
	public int sellPrice;
}
