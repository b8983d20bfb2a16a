/*
 * Reads an XML file of item lists, from a "modules/" path when GameSettings.outsideLoad is set and
 * otherwise through the file cache, and registers one ItemList per entry in ItemListBank. An entry
 * is built in one of three ways: from ordered steps, from tag, type and weapon-bonus filters, or
 * from an explicit item list. Steps can pull in lists already in ItemListBank, so a list has to be
 * registered before any step that names it. Filtering runs over a given item collection or, when
 * none is given, over every item in ItemBank.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.weaponbonuses.WeaponBonusBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.items.ItemListStepXml;
import dot.loading.xml.items.ItemListXml;
import dot.loading.xml.items.ItemListsXml;

import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

// TODO: filter search for EquipType
public class ItemListsFileLoader implements IFileLoader{

	/**
	 * Weapon-bonus filter value that keeps every item with at least one weapon bonus instead of
	 * naming a bonus; it is compared after the filter string is lower-cased.
	 */
	private static final String anyWeaponBonus = "any";
	/**
	 * The no-argument constructor leaves this null; load(ItemListXml) does not read it.
	 */
	private String file;

	public ItemListsFileLoader()
	{
	}

	public ItemListsFileLoader(String file)
	{
		this.file = file;
	}
	
	@Override
	public String getFile()
	{
		return this.file;
	}

	@Override
	public void load()
	{
		ItemListsXml data = null;
		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + this.file, ItemListsXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(this.file, ItemListsXml.class);
		}
		// Entries are handled in document order, which matters because a later list's steps can
		// look up earlier lists by key.
		for(ItemListXml itemListXml : data.itemLists)
		{
			this.load(itemListXml);
		}
	}

	/**
	 * Builds one list, registers it in ItemListBank and returns it. When steps are present they
	 * decide the whole content, and the entry's own filters and items are ignored. Otherwise any
	 * filter wins over explicit items, and the filter then searches all of ItemBank.
	 */
	public ItemList load(ItemListXml itemListXml)
	{
		ItemList itemList = new ItemList();
		itemList.key = StringUtils.removeWhitespace(itemListXml.key);
		
		// Parse steps
		if (itemListXml.steps != null)
		{
			itemList.items = parseSteps(itemListXml.steps);
			ItemListBank.instance.put(itemList.key, itemList);
			return itemList;
		}

		// Load Item List
		if (itemListXml.tagFilter != null || itemListXml.typeFilter != null || itemListXml.weaponBonusFilter != null)
		{
			itemList.items = filterItems(null, itemListXml.tagFilter, itemListXml.typeFilter, itemListXml.weaponBonusFilter);
		}
		else
		{
			itemList.items = LoadUtil.readItems(itemListXml.items);
		}
		ItemListBank.instance.put(itemList.key, itemList);
		return itemList;
	}

	/**
	 * Applies steps in order to one accumulating list: an "exclude" step removes every equal
	 * occurrence of its items, and any other type appends. Appends are not deduplicated. Example:
	 * add [A, B], add [B], exclude [A] gives [B, B]. An exclude step before any add removes
	 * nothing.
	 */
	private ArrayList<ItemData> parseSteps(ItemListStepXml[] steps)
	{
		ArrayList<ItemData> items = new ArrayList<>();

		for (ItemListStepXml step : steps)
		{
			if (StringUtils.isEqual(step.type, "exclude"))
			{
				Collection<ItemData> excludeItems = this.getItems(step);
				items.removeAll(excludeItems);
			}
			else
			{
				Collection<ItemData> addItems = this.getItems(step);
				items.addAll(addItems);
			}
		}

		return items;
	}

	/**
	 * Collects a step's items in three stages: whole referenced lists, then explicit items, then,
	 * if any filter is set, narrows what was collected. Example: itemLists "swords" with tagFilter
	 * "rare" yields the rare items of "swords"; tagFilter "rare" alone yields every rare item in
	 * ItemBank.
	 */
	private Collection<ItemData> getItems(ItemListStepXml step)
	{
		ArrayList<ItemData> items = new ArrayList<>();
		if (step.itemLists != null)
		{
			ArrayList<String> listKeys = LoadUtil.readStrings(step.itemLists);
			for (String listKey : listKeys)
			{
				// The referenced list must already be registered, that is, defined earlier in this
				// file or in a file loaded before.
				ItemList itemList = ItemListBank.instance.get(listKey);
				items.addAll(itemList.items);
			}
		}
		if (step.items != null)
		{
			ArrayList<ItemData> addItems = LoadUtil.readItems(step.items);
			items.addAll(addItems);
		}
		if (step.tagFilter != null || step.typeFilter != null || step.weaponBonusFilter != null)
		{
			ArrayList<ItemData> sendItems = items;
			// This also applies when the named lists or items contributed nothing, so an empty
			// source widens the filter to every item.
			if (sendItems.isEmpty())
			{
				// No items collected yet, so filter over all known items.
				sendItems = null;
			}
			ArrayList<ItemData> addItems = filterItems(sendItems, step.tagFilter, step.typeFilter, step.weaponBonusFilter);
			items = addItems;
		}
		return items;
	}

	/**
	 * Chains up to three filters lazily on one stream, so an item must pass each filter that is
	 * given. Each filter string is lower-cased, then comma-split, and an item passes if any of its
	 * values matches one entry. Type keys are lower-cased before comparing, while tags and bonus
	 * keys are compared exactly as stored. A filter whose split list is empty adds no condition.
	 */
	private ArrayList<ItemData> filterItems(ArrayList<ItemData> items, String keyFilter, String typeFilter, String weaponBonusFilter)
	{
		Stream<ItemData> itemSearch = null;
		if (items != null)
		{
			itemSearch = items.stream();
		}
		else
		{
			itemSearch = ItemBank.instance.items.values().stream();
		}
		if (typeFilter != null)
		{
			typeFilter = typeFilter.toLowerCase();
		}
		ArrayList<String> typeFilters = StringUtils.commaSplit(typeFilter);
		if (!typeFilters.isEmpty())
		{
			itemSearch = itemSearch.filter(x -> typeFilters.contains(x.itemType.key.toLowerCase()));
		}
		
		if (keyFilter != null)
		{
			keyFilter = keyFilter.toLowerCase();
		}
		ArrayList<String> keyFilters = StringUtils.commaSplit(keyFilter);
		if (!keyFilters.isEmpty())
		{
			itemSearch = itemSearch.filter(x -> x.tags.stream().anyMatch(y -> keyFilters.contains(y)));
		}

		if (weaponBonusFilter != null)
		{
			weaponBonusFilter = weaponBonusFilter.toLowerCase();
		}
		ArrayList<String> weaponBonusFilters = StringUtils.commaSplit(weaponBonusFilter);
		// "any" anywhere in the list overrides the named bonuses: "fire,any" keeps every item that
		// has any bonus.
		if (weaponBonusFilters.contains(anyWeaponBonus))
		{
			itemSearch = itemSearch.filter(x -> !x.weaponBonuses.isEmpty());
		}
		else if (!weaponBonusFilters.isEmpty())
		{
			for (String bonusKey : weaponBonusFilters)
			{
				WeaponBonusBank.instance.ensureExists(bonusKey);
			}
			itemSearch = itemSearch.filter(x -> x.weaponBonuses.stream().anyMatch(y -> weaponBonusFilters.contains(y.key)));
		}

		// Nothing is evaluated until this collect, and the input list is left unchanged.
		return itemSearch.collect(Collectors.toCollection(ArrayList::new));

	}
}
