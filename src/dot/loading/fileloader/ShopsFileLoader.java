/*
 * Reads a shops XML document, either from the modules folder on disk or through the file cache
 * depending on GameSettings.outsideLoad, and turns each shop entry into a Shop registered in
 * ShopBank under its key. Building a shop pulls finished objects from other banks: item lists from
 * ItemListBank and loot tables from LootTableBank, so those must be filled before this loader
 * runs. A shop is put in the bank only after every part of it has been read, so a shop that throws
 * while loading is never registered.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.loottable.LootTableBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopItemGroup;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.shops.ShopItemGroupXml;
import dot.loading.xml.shops.ShopItemGroupsXml;
import dot.loading.xml.shops.ShopPriceModifierXml;
import dot.loading.xml.shops.ShopXml;
import dot.loading.xml.shops.ShopsXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ShopsFileLoader implements IFileLoader {
	private String file;
	
	public ShopsFileLoader(String file) {
		this.file = file;
	}
	
	public ShopsFileLoader() {		
	}
	
	public String getFile() { return file; }
	
	public void load() {
		ShopsXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/"+file, ShopsXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, ShopsXml.class);
		}
		loadShops(data);
	}
	
	public void loadShops(ShopsXml shopsXml) {
		for(ShopXml shopXml : shopsXml.shops) {
			loadShop(shopXml);
		}
	}
	
	public void loadShop(ShopXml shopXml) {
		Shop shop = new Shop();
		shop.key = shopXml.key;
		shop.name = shopXml.name;
		shop.nameText = LocalizableText.T(shopXml.name);
		shop.currencyAmount = shopXml.currencyAmount;
		// Direct items are read first because the item-list loop below appends into the same
		// includeItems list. Reading them afterwards would replace the items just appended from
		// the lists.
		if(shopXml.includeItems != null) {
			shop.includeItems = LoadUtil.readItems(shopXml.includeItems);
		}
		if(shopXml.includeItemLists != null) {
			ArrayList<String> listKeys = LoadUtil.readStrings(shopXml.includeItemLists);
			for(String listKey : listKeys) {
				ItemList matching = ItemListBank.instance.get(listKey);
				shop.includeItems.addAll(matching.items);
			}
		}
		
		if(shopXml.excludeItems != null) {
			shop.excludeItems = LoadUtil.readItems(shopXml.excludeItems);
		}
		// Exclusions follow the same pattern as inclusions: directly named items first, then the
		// items of each named list appended onto them.
		if(shopXml.excludeItemLists != null) {
			ArrayList<String> listKeys = LoadUtil.readStrings(shopXml.excludeItemLists);
			for(String listKey : listKeys) {
				ItemList matching = ItemListBank.instance.get(listKey);
				shop.excludeItems.addAll(matching.items);
			}
		}
		// A shop without a currency attribute trades in gold.
		if(shopXml.currency == null) {
			shop.currency = "gold";
		} else {
			shop.currency = shopXml.currency;
		}
		if(shopXml.restrictedBuyList != null) {
			shop.restrictedBuyList = shopXml.restrictedBuyList;
		}
		if(shopXml.enchantOnly != null) {
			shop.enchantOnly = shopXml.enchantOnly;
		}
		readDaysToPersistPlayerItems(shopXml, shop);
		readGlobalPriceModifier(shopXml, shop);
		readItemGroups(shopXml, shop);
		ShopBank.instance.put(shop.key, shop);
	}
	
	private void readDaysToPersistPlayerItems(ShopXml shopXml, Shop shop) {
		// Without a daysToPersistPlayerItems range, both the minimum and the maximum default to 5
		// days.
		if(shopXml.daysToPersistPlayerItems == null) {
			shop.minDaysToPersistPlayerItems = 5;
			shop.maxDaysToPersistPlayerItems = 5;
		} else {
			shop.minDaysToPersistPlayerItems = StringUtils.getMinimum(shopXml.daysToPersistPlayerItems);
			shop.maxDaysToPersistPlayerItems = StringUtils.getMaximum(shopXml.daysToPersistPlayerItems);
		}		
	}
	
	private void readItemGroups(ShopXml shopXml, Shop shop) {
		ShopItemGroupsXml itemGroupsListXml = shopXml.itemGroups;
		// Item groups are required. A shop with no itemGroups element, or with a null group array
		// inside it, stops loading with an exception before it reaches ShopBank.
		if(itemGroupsListXml == null) {
			throw new RuntimeException("Shop " + shop.key + " is missing price modifiers");
		}
		ShopItemGroupXml[] itemGroupsXml = itemGroupsListXml.itemGroups;
		if(itemGroupsXml == null) {
			throw new RuntimeException("Shop " + shop.key + " is missing price modifiers");
		}
		for(ShopItemGroupXml itemGroupXml : itemGroupsXml) {
			ShopItemGroup shopItemGroup = new ShopItemGroup();			
			// Each group takes its restock range from daysToRestock and a loot table looked up by
			// key at load time, so that loot table must already be in LootTableBank.
			shopItemGroup.minRestockDays = StringUtils.getMinimum(itemGroupXml.daysToRestock);
			shopItemGroup.maxRestockDays = StringUtils.getMaximum(itemGroupXml.daysToRestock);
			shopItemGroup.lootTable = LootTableBank.instance.get(itemGroupXml.lootTable);
			shopItemGroup.priceModifier = LoadUtil.readPriceModifier(itemGroupXml.priceModifier);
			shop.itemGroups.add(shopItemGroup);
		}
	}
	
	private void readGlobalPriceModifier(ShopXml shopXml, Shop shop) {
		ShopPriceModifierXml globalPriceModifierXml = shopXml.globalPriceModifier;
		// The global modifier is optional. When it is absent, globalPriceModifier keeps whatever
		// value Shop gave it.
		if(globalPriceModifierXml == null) {
			return;
		}
		
		shop.globalPriceModifier = LoadUtil.readPriceModifier(globalPriceModifierXml);
	}

}
