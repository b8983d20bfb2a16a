/*
 * Reads the same loadout XML format but registers only display data for each loadout: key, sort
 * order, name, texts and card images. Each entry becomes a new LoadoutData put under its key, with
 * skills, abilities, perks and loot table left unset for the complete loader to fill in by reusing
 * the same object.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.loadouts.LoadoutXml;
import dot.loading.xml.loadouts.LoadoutsXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class LoadOutsPartialFileLoader implements IFileLoader
{
	private final String file;

	public LoadOutsPartialFileLoader(String file)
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

	private void loadLoadout(LoadoutXml loadoutXml)
	{
		// Always a fresh object, unlike the complete loader, so running this after it for the same
		// key replaces the full loadout with display data only.
		LoadoutData loadout = new LoadoutData();
		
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

		LoadoutBank.instance.put(loadout.key, loadout);
	}
}
