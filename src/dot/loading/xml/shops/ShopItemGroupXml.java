/*
 * A shop stock group with a loot table, a restock interval kept as text, and an optional price
 * modifier.
 */
package dot.loading.xml.shops;

import java.io.Serializable;

public class ShopItemGroupXml implements Serializable {

	private static final long serialVersionUID = 6467552794921018365L;
	
	public String lootTable;
	public String daysToRestock;
	
	public ShopPriceModifierXml priceModifier;

}
