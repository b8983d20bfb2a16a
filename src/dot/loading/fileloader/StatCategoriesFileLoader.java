/*
 * Reads a stat category XML document and puts one stat modifier category per entry into the shared
 * category registry, passing the category itself rather than a separate key. load() reads the
 * file, from "modules/" when outside loading is on, while load(StatCategoriesXml) takes an already
 * parsed document. Both go through the same conversion.
 */
package dot.loading.fileloader;

import dot.data.StatModifierCategories;
import dot.data.StatModifierCategory;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.stats.StatCategoriesXml;
import dot.loading.xml.stats.StatCategoryXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class StatCategoriesFileLoader implements IFileLoader {
	private String file;
	
	public StatCategoriesFileLoader(String file) {
		this.file = file;
	}
	@Override
	public String getFile() {
		return file;
	}

	public StatCategoriesFileLoader() {
	}

	@Override
	public void load() {
		StatCategoriesXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, StatCategoriesXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, StatCategoriesXml.class);
		}
		loadCategories(data);
	}
	
	public void load(StatCategoriesXml statCategoriesXml) {
		loadCategories(statCategoriesXml);
	}

	private void loadCategories(StatCategoriesXml statCategoriesXml) {
		// A null document adds nothing instead of failing.
		if(statCategoriesXml == null) return;
		
		for(StatCategoryXml statCategoryXml : statCategoriesXml.categories) {
			StatModifierCategory category = new StatModifierCategory();
			category.description = statCategoryXml.description;
			category.descriptionText = LocalizableText.T(statCategoryXml.description);
			category.key = statCategoryXml.key;
			category.sortOrder = statCategoryXml.sortOrder;
			// Without displayIcons in the XML, the category keeps whatever value a new instance
			// starts with.
			if(statCategoryXml.displayIcons != null) {
				category.displayIcons = statCategoryXml.displayIcons;
			}
			
			StatModifierCategories.instance.put(category);
		}
	}
}
