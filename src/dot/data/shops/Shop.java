/*
 * Plain shop definition with no behaviour of its own. It holds item groups, a global price
 * modifier, currency settings, item include and exclude lists, and a localizable name.
 */
package dot.data.shops;

import dot.data.items.ItemData;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class Shop {
    public String key;
    public boolean restrictedBuyList = false;
    public ArrayList<ShopItemGroup> itemGroups = new ArrayList<>();
    public ShopPriceModifier globalPriceModifier;
    /**
     * Lower and upper bounds, in days, for keeping player items.
     */
    public int minDaysToPersistPlayerItems;
    public int maxDaysToPersistPlayerItems;
    public String name;
    public LocalizableText nameText;

    public int currencyAmount;
    public String currency;

    public ArrayList<ItemData> includeItems = new ArrayList<>();
    public ArrayList<ItemData> excludeItems = new ArrayList<>();
    public boolean enchantOnly = false;
}
