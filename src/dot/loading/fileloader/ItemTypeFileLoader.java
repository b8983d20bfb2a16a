/*
 * Reads an XML file of item types, from "modules/" when GameSettings.outsideLoad is set or
 * otherwise through the file cache, and registers each entry as an ItemType in ItemTypes. Missing
 * attributes get defaults: filter category and equip type become None, stacking is on and the sort
 * key falls back to the type key. An unrecognised filter category or equip type throws a
 * RuntimeException, which stops the loop, so earlier entries stay registered and later ones are
 * never read.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.items.EquipType;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemType;
import dot.data.items.ItemTypes;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.itemTypes.ItemTypeXml;
import dot.loading.xml.itemTypes.ItemTypesXml;
import dot.loading.xml.items.SoundInfoXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class ItemTypeFileLoader implements IFileLoader
{
	private final String file;

	public ItemTypeFileLoader(String file)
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

		ItemTypesXml data = null;
		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + this.file, ItemTypesXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(this.file, ItemTypesXml.class);
		}
		for (ItemTypeXml itemTypeXml : data.itemTypes)
		{
			this.load(itemTypeXml);
		}
	}

	/**
	 * Validation happens before registration, so an entry that throws is never put into ItemTypes.
	 */
	private void load(ItemTypeXml itemTypeXml)
	{
		ItemType itemType = new ItemType();

		itemType.key = itemTypeXml.key;
		itemType.name = itemTypeXml.name;
		itemType.nameText = LocalizableText.T(itemTypeXml.name);

		if (itemTypeXml.filterCategory != null)
		{
			itemType.filterCategory = ItemFilterCategory.getFromValue(itemTypeXml.filterCategory);

			if (itemType.filterCategory == null)
			{
				throw new RuntimeException("Unrecognized filter category " + itemTypeXml.filterCategory);
			}
		}
		else
		{
			itemType.filterCategory = ItemFilterCategory.None;
		}
		

		// Weapon category, icon and associated skill are assigned only when present, so absent
		// attributes keep ItemType's own initial values.
		if (itemTypeXml.weaponCategory != null)
		{
			itemType.weaponCategoryKey = itemTypeXml.weaponCategory;
		}

		if (itemTypeXml.icon != null)
		{
			itemType.icon = itemTypeXml.icon;
		}

		if (itemTypeXml.associatedSkill != null)
		{
			itemType.associatedSkillKey = itemTypeXml.associatedSkill;
		}

		if (itemTypeXml.canStack != null)
		{
			itemType.canStack = itemTypeXml.canStack;
		}
		else
		{
			itemType.canStack = true;
		}
		
		if (itemTypeXml.equipType != null)
		{
			itemType.equipType = EquipType.getFromValue(itemTypeXml.equipType);
			if (itemType.equipType == null)
			{
				throw new RuntimeException("Unrecognized equip type " + itemTypeXml.equipType);
			}
		}
		else
		{
			itemType.equipType = EquipType.None;
		}
		
		// Example: key "sword" with no sortKey sorts under "sword".
		if (itemTypeXml.sortKey == null)
		{
			itemType.sortKey = itemType.key;
		}
		else
		{
			itemType.sortKey = itemTypeXml.sortKey;
		}

		readSoundInfo(itemTypeXml, itemType);

		ItemTypes.instance.put(itemType);
	}

	/**
	 * Sound info is optional; without it itemType.soundInfo is left as it was.
	 */
	private void readSoundInfo(ItemTypeXml itemTypeXml, ItemType itemType)
	{
		SoundInfoXml soundInfoXml = itemTypeXml.soundInfo;
		if (soundInfoXml == null)
		{
			return;
		}
		itemType.soundInfo = LoadUtil.loadItemSound(soundInfoXml);
	}
}
