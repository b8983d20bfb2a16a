/*
 * One shop definition holding currency, flags, a global price modifier and item groups. Its
 * include and exclude lists are each held as a single unsplit string.
 */
package dot.loading.xml.shops;

import java.io.Serializable;

public class ShopXml implements Serializable {

	private static final long serialVersionUID = -5780235962680267347L;
	
	public String key;
	public String name;
	public String currency;
	/**
	 * A primitive int, so a missing currencyAmount reads as 0.
	 */
	public int currencyAmount;
	public Boolean restrictedBuyList;
	public Boolean enchantOnly;
	public String daysToPersistPlayerItems;
	public ShopPriceModifierXml globalPriceModifier;
	public ShopItemGroupsXml itemGroups;
	public String includeItems;
	public String includeItemLists;
	public String excludeItems;
	public String excludeItemLists;

}
