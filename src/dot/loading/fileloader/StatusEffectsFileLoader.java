/*
 * Reads a status effects XML document, from "modules/" when outside loading is on and from the
 * file cache otherwise. Each definition built by LoadUtil.readStatusEffect is stored in the shared
 * status effect bank under the definition's own key.
 */
package dot.loading.fileloader;

import dot.data.StatusEffectDefinition;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.StatusEffectBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.items.StatusEffectXml;
import dot.loading.xml.items.StatusEffectsXml;

import dalrovel.StringUtils;

public class StatusEffectsFileLoader implements IFileLoader {
	private String file;

	public StatusEffectsFileLoader(String file) {
		this.file = file;
	}

	@Override
	public String getFile() {
		return file;
	}

	public StatusEffectsFileLoader() {
	}

	@Override
	public void load() {
		StatusEffectsXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, StatusEffectsXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, StatusEffectsXml.class);
		}
		load(data);
	}
		
	private void load(StatusEffectsXml statusEffectsXml) {
		for(StatusEffectXml statusXml : statusEffectsXml.statusEffects) {
			loadStatusEffect(statusXml);
		}
	}
	
	/**
	 * Can be called directly with a single parsed entry; the bank key is taken from the built
	 * definition, not read from the XML here.
	 */
	public void loadStatusEffect(StatusEffectXml statusEffectXml) {
		StatusEffectDefinition statusEffect = LoadUtil.readStatusEffect(statusEffectXml);
		StatusEffectBank.instance.put(statusEffect.key, statusEffect);
	}
}
