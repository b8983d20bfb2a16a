/*
 * Loads translated strings into a LocalizationBundle that must already be in
 * LocalizationBundleBank under the given key, so the bundles built from header files have to exist
 * first. The path may contain "*", in which case every matching file is loaded in turn. Each file
 * either goes through the bundle's loadValues or, in trimmed mode, has its records written
 * straight into the bundle's map.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileData;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.localization.LocalizationBundleXml;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationBundle;
import dalrovel.localization.LocalizationRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalizationBundleFileLoader implements IFileLoader
{
	@NotNull
	private final String localizationKey;
	private final String file;
	private final boolean trimLocalizationData;

	public LocalizationBundleFileLoader(@NotNull String localizationKey, String file, boolean trimLocalizationData)
	{
		this.localizationKey = localizationKey;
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

		LocalizationBundle bundle = LocalizationBundleBank.instance.getSafeWithWarning(this.localizationKey);
		// An unknown bundle key skips this file without loading anything.
		if (bundle == null) { return; }

		if (trimLocalizationData)
		{
			this.loadTrimmed(filePath, bundle);
			return;
		}

		LocalizationBundleXml data = null;
		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + filePath, LocalizationBundleXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(filePath, LocalizationBundleXml.class);
		}
		
		bundle.loadValues(data.localizationValues, false);
	}

	private void loadTrimmed(String filePath, LocalizationBundle bundle)
	{
		LocalizationRecord[] data;
		if (GameSettings.outsideLoad)
		{
			LocalizationBundleXml value = StringUtils.readXmlOutside("modules/" + filePath, LocalizationBundleXml.class);
			data = value.getTrimmedValues();
		}
		else
		{
			// Both branches end with the LocalizationRecord array from getTrimmedValues; the cache
			// path receives that conversion as a function.
			data = CacheLoadUtil.loadXmlFile(filePath, LocalizationBundleXml.class, LocalizationRecord[].class, LocalizationBundleXml::getTrimmedValues);
		}

		
		HashMap<String, String> localizationMap = bundle.localizationMap;
		for (LocalizationRecord record : data)
		{
			// Later records and later files overwrite earlier values for the same key.
			localizationMap.put(record.key(), record.value());
		}
	}

	@Override
	public void load()
	{
		// A path without "*" is loaded as given; one with it is expanded through
		// LoadUtil.getFileList.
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
}
