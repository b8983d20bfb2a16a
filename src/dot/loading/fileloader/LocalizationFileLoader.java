/*
 * Builds LocalizationBundles in two phases. load() reads only bundle headers from one file or a
 * "*" pattern and groups them by language tag in the static localizationXmlMap, with a missing or
 * empty tag grouped under "root". loadLocalizations() then creates the root bundle and every other
 * bundle, each after its fallback, and registers them in LocalizationBundleBank, so it must run
 * after all header files are read. Entries are removed from the map as their bundles are built.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileData;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.localization.LocalizationBundleHeaderXml;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class LocalizationFileLoader implements IFileLoader
{
	/**
	 * Shared by all instances and static methods; each tag maps to every header read for it, in
	 * reading order.
	 */
	public static final HashMap<String, ArrayList<@NotNull LocalizationBundleHeaderXml>> localizationXmlMap = new HashMap<>();

	private final String file;
	private final boolean trimLocalizationData;

	public LocalizationFileLoader(String file, boolean trimLocalizationData)
	{
		this.file = file;
		this.trimLocalizationData = trimLocalizationData;
	}

	@Override
	public String getFile()
	{
		return this.file;
	}
	
	
	private void load(String filePath)
	{
		LocalizationBundleHeaderXml data;
		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + filePath, LocalizationBundleHeaderXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(filePath, LocalizationBundleHeaderXml.class);
		}

		String key = data.languageTag;
		// Example: a header with no languageTag and one with "" both go into the "root" group.
		if (key == null || key.isEmpty())
		{
			key = "root";
		}

		localizationXmlMap.computeIfAbsent(key, (absentKey) -> new ArrayList<>()).add(data);
	}

	@Override
	public void load()
	{
		if (!this.file.contains("*"))
		{
			load(this.file);
			return;
		}
		ArrayList<FileData> fileList = LoadUtil.getFileList(this.file);
		for (FileData file : fileList)
		{
			this.load(file.path);
		}
	}

	/**
	 * Throws if no root header was read. The root bundle uses the default constructor and merges
	 * font rules from every root header; the asserts, active only when assertions are enabled,
	 * check that those headers match its defaults. The remaining keys are copied first because
	 * building a bundle removes entries, fallbacks included, from the map.
	 */
	public static void loadLocalizations(boolean trimLocalizationData)
	{
		ArrayList<LocalizationBundleHeaderXml> rootXmlList = localizationXmlMap.remove("root");
		if (rootXmlList == null)
		{
			throw new IllegalStateException("No root locale localization data.");
		}

		LocalizationBundle root = new LocalizationBundle();
		for(LocalizationBundleHeaderXml rootXml : rootXmlList)
		{

			assert root.languageTag.equals(rootXml.languageTag);
			assert root.name.equals(rootXml.name);
			assert root.sortKey.equals(rootXml.sortKey);
			assert rootXml.fallback == null || rootXml.fallback.isEmpty();

			root.loadFontRules(rootXml.fontRules);
		}

		LocalizationBundleBank.instance.put(root.key, root);

		ArrayList<String> keys = new ArrayList<>(localizationXmlMap.keySet());

		// A key already built as another bundle's fallback has been removed, so loadLocalization
		// returns at once.
		for (String key : keys)
		{
			loadLocalization(key, trimLocalizationData);
		}
	}

	/**
	 * Removing the headers makes each bundle build once; a missing key means it was already built
	 * or never read. The first header's fallback decides the parent: null means none and empty
	 * means root. The parent is built by recursion and then fetched from the bank. Example:
	 * "de-AT" with fallback "de", and "de" with empty fallback, builds de on top of root, then
	 * de-AT on top of de.
	 */
	public static void loadLocalization(String key, boolean trimLocalizationData)
	{
		ArrayList<LocalizationBundleHeaderXml> localizationXmlList = localizationXmlMap.remove(key);
		if (localizationXmlList == null) { return; }
		if (localizationXmlList.isEmpty())
		{
			assert false;
			return;
		}

		LocalizationBundle fallback = null;
		
		LocalizationBundleHeaderXml localizationXml0 = localizationXmlList.get(0);

		String fallbackKey = localizationXml0.fallback;
		if (fallbackKey != null)
		{
			if (fallbackKey.isEmpty())
			{
				fallbackKey = "root";
			}
			loadLocalization(fallbackKey, trimLocalizationData);
			fallback = LocalizationBundleBank.instance.get(fallbackKey);
		}

		// Metadata comes from the first header; a null comment becomes an empty string.
		LocalizationBundle bundle = new LocalizationBundle(localizationXml0.languageTag, localizationXml0.name,
				localizationXml0.sortKey, fallback, Objects.requireNonNullElse(localizationXml0.comment, ""));


		// Every header, the first included, adds its font rules, and the asserts require all
		// headers of one tag to agree on metadata and fallback.
		for (LocalizationBundleHeaderXml localizationXml : localizationXmlList)
		{

			assert bundle.languageTag.equals(localizationXml.languageTag);
			assert bundle.name.equals(localizationXml.name);
			assert bundle.sortKey.equals(localizationXml.sortKey);
			assert Objects.equals(localizationXml.fallback, localizationXml0.fallback);

			bundle.loadFontRules(localizationXml.fontRules);
		}

		LocalizationBundleBank.instance.put(bundle.key, bundle);
	}
}
