/*
 * Reads monster-trait XML and registers a MonsterTrait per entry in MonsterTraitBank under its
 * key. MonstersFileLoader keeps a monster's trait only if this bank already has it, so traits must
 * load before monsters that use them.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.traits.MonsterTrait;
import dot.data.traits.MonsterTraitBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.monsterTraits.MonsterTraitXml;
import dot.loading.xml.monsterTraits.MonsterTraitsXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class MonsterTraitLoader implements IFileLoader
{
	private String file;
	
	@Override
	public String getFile()
	{
		return file;
	}

	public MonsterTraitLoader(String file)
	{
		this.file = file;
	}

	public MonsterTraitLoader()
	{
	}
	
	@Override
	public void load()
	{
		MonsterTraitsXml data = null;
		
		if(GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + file, MonsterTraitsXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(file, MonsterTraitsXml.class);
		}
		
		// A null traits list fails here with a NullPointerException, while null entries inside the
		// list are skipped by load.
		for(MonsterTraitXml traitXml : data.traits)
		{
			load(traitXml);
		}
	}
	
	public void load(MonsterTraitXml monsterTraitXml)
	{
		if(monsterTraitXml == null)
		{
			return;
		}

		MonsterTrait trait = new MonsterTrait();

		trait.key = monsterTraitXml.key;
		trait.name = monsterTraitXml.name;
		// The name is kept both as raw text and as LocalizableText so either form can be shown.
		trait.nameText = LocalizableText.T(monsterTraitXml.name);
		trait.icon = monsterTraitXml.icon;
		// Without a description, both description fields keep MonsterTrait's defaults.
		if (monsterTraitXml.description != null)
		{
			trait.description = StringUtils.loadXmlText(monsterTraitXml.description);

			trait.descriptionText = StringUtils.loadXmlLocalizableText(monsterTraitXml.description);
		}

		MonsterTraitBank.instance.put(trait.key, trait);
	}
}
