/*
 * Reads an XML file of loadouts, shown to players as character backgrounds, and fills LoadoutBank
 * with full data: texts, card images, loot table, body type, skill choices, skills, abilities and
 * perks. An entry already in the bank under the same key is reused and overwritten, so this can
 * complete a loadout created earlier by the partial loader. Images, loot tables, skills and
 * abilities are resolved through their banks, which therefore must already be loaded. A loadout
 * without a matching option in OptionsService only logs a warning.
 */
package dot.loading.fileloader;

import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.debug.GameSettings;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.data.loadouts.LoadoutPerkOption;
import dot.data.loottable.LootTableBank;
import dot.data.skills.Skills;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.loadouts.LoadoutXml;
import dot.loading.xml.loadouts.LoadoutsXml;
import dot.options.OptionsService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class LoadOutsCompleteFileLoader implements IFileLoader
{
	private final String file;

	public LoadOutsCompleteFileLoader(String file)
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
		LoadoutsXml data = null;
		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + this.file, LoadoutsXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(this.file, LoadoutsXml.class);
		}
		this.loadLoadouts(data);
	}

	private void loadLoadouts(LoadoutsXml loadoutsXml)
	{
		for (LoadoutXml loadoutXml : loadoutsXml.loadouts)
		{
			this.loadLoadout(loadoutXml);
		}
	}

	/**
	 * Reusing the object found by getSafe means code already holding that LoadoutData sees the
	 * updated values.
	 */
	private void loadLoadout(LoadoutXml loadoutXml)
	{
		GameContextService service = GameContextService.serviceLocator;
		OptionsService optionsService = service.optionsService;
		// The check is skipped while no options service is set.
		if (optionsService != null && !optionsService.definedOptionsByKey.containsKey(loadoutXml.key))
		{
			Logger.warning("Character background '" + loadoutXml.key + "' does not have corresponding ascension option.");
		}
		LoadoutData loadout = LoadoutBank.instance.getSafe(loadoutXml.key);
		if (loadout == null)
		{
			loadout = new LoadoutData();
		}

		loadout.key = loadoutXml.key;
		loadout.sortOrder = loadoutXml.sortOrder;
		String name = loadoutXml.name;
		loadout.name = name;
		loadout.nameText = LocalizableText.T(name);
		loadout.description = StringUtils.loadXmlLocalizableText(loadoutXml.description);
		loadout.lootDescription = StringUtils.loadXmlLocalizableText(loadoutXml.lootDescription);
		loadout.warningText = StringUtils.loadXmlLocalizableText(loadoutXml.warning);
		loadout.card = ImageBank.instance.getImage(loadoutXml.card);
		loadout.smallCard = ImageBank.instance.getImage(loadoutXml.cardSmall);
		loadout.cardSquare = ImageBank.instance.getImage(loadoutXml.cardSquare);
		loadout.lootable = LootTableBank.instance.get(loadoutXml.lootTable);
		// Body type and the select skill counts are set only when present, so a reused loadout
		// keeps its earlier values for absent attributes.
		if (loadoutXml.defaultBodyType != null)
		{
			loadout.defaultBodyType = SpriteBodypartPhysique.get(loadoutXml.defaultBodyType);
		}

		if (loadoutXml.selectMajorSkills != null)
		{
			loadout.selectMajorSkills = loadoutXml.selectMajorSkills;
		}
		if (loadoutXml.selectMinorSkills != null)
		{
			loadout.selectMinorSkills = loadoutXml.selectMinorSkills;
		}
		loadout.selectPerks = readPerks(loadoutXml.selectPerks);

		// Each attribute is comma-split and each name resolved through its bank, keeping the
		// attribute's order; perks are resolved through AbilityBank like abilities.
		loadout.majorSkills = StringUtils.commaSplit(loadoutXml.majorSkills).stream().map(Skills::get).collect(Utils.toArrayList());
		loadout.minorSkills = StringUtils.commaSplit(loadoutXml.minorSkills).stream().map(Skills::get).collect(Utils.toArrayList());
		loadout.abilities = StringUtils.commaSplit(loadoutXml.abilities).stream().map(AbilityBank.instance::get).collect(Utils.toArrayList());
		loadout.perks = StringUtils.commaSplit(loadoutXml.perks).stream().map(AbilityBank.instance::get).collect(Utils.toArrayList());

		LoadoutBank.instance.put(loadout.key, loadout);
	}

	/**
	 * Parses entries such as "2 combat,1 magic" into (amount, tag) pairs. Each comma item is
	 * trimmed and split on single spaces; the first part must parse as an integer and the second
	 * becomes the tag, and further parts are ignored. Items with one part or a non-numeric amount
	 * are skipped. Example: "2 combat, x magic, 3" gives only (2, "combat"). Two spaces between
	 * amount and tag give an empty tag. Null input gives an empty list.
	 */
	public static ArrayList<LoadoutPerkOption> readPerks(String selectPerks)
	{
		if (selectPerks == null) { return new ArrayList<>(); }
		ArrayList<String> selectPerkItems = StringUtils.commaSplit(selectPerks);
		ArrayList<LoadoutPerkOption> perks = new ArrayList<>();
		for (String item : selectPerkItems)
		{
			item = item.trim();
			String[] itemParts = item.split(" ");
			if (itemParts.length < 2) { continue; }
			Integer amount = Utils.parseInt(itemParts[0]);
			if (amount == null) { continue; }
			String tag = itemParts[1].trim();
			LoadoutPerkOption pair = new LoadoutPerkOption(amount, tag);
			perks.add(pair);
		}
		return perks;
	}
}
