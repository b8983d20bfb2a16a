/*
 * Reads a weapon bonus XML document and stores one weapon bonus per entry in the weapon bonus bank
 * under its key. Name and description are localized, and modifiers are read through LoadUtil. A
 * bonus may name a status effect, which must already be in the status effect bank and be flagged
 * as an enchantment source; otherwise loading stops with a RuntimeException. load(WeaponBonusXml)
 * converts a single parsed entry the same way.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.weaponbonuses.WeaponBonus;
import dot.data.weaponbonuses.WeaponBonusBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.weaponbonuses.WeaponBonusXml;
import dot.loading.xml.weaponbonuses.WeaponBonusesXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class WeaponBonusesFileLoader implements IFileLoader {
	private String file;

	public WeaponBonusesFileLoader(String file) {
		this.file = file;
	}

	public WeaponBonusesFileLoader() {
	}
	
	@Override
	public String getFile() {
		return file;
	}

	@Override
	public void load() {
		WeaponBonusesXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, WeaponBonusesXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, WeaponBonusesXml.class);
		}
		
		loadWeaponBonuses(data);
	}
	
	public void load(WeaponBonusXml weaponBonusXml) {
		loadWeaponBonus(weaponBonusXml);
	}

	private void loadWeaponBonuses(WeaponBonusesXml weaponBonusesXml) {
		for(WeaponBonusXml weaponBonusXml : weaponBonusesXml.weaponBonuses) {
			loadWeaponBonus(weaponBonusXml);
		}
	}
	
	private void loadWeaponBonus(WeaponBonusXml weaponBonusXml) {
		WeaponBonus weaponBonus = new WeaponBonus();
		weaponBonus.name = weaponBonusXml.name;
		weaponBonus.nameText = LocalizableText.T(weaponBonusXml.name);
		
		weaponBonus.key = weaponBonusXml.key;
		
		weaponBonus.description = weaponBonusXml.description;
		weaponBonus.descriptionText = LocalizableText.T(weaponBonusXml.description);
		
		// Without a modifiers element, the bonus keeps whatever modifiers a new instance starts
		// with.
		if(weaponBonusXml.modifiers != null) {
			weaponBonus.modifiers = LoadUtil.readModifiers(weaponBonusXml.modifiers);
		}
		if(weaponBonusXml.statusEffect != null) {
			weaponBonus.statusEffect = StatusEffectBank.instance.get(weaponBonusXml.statusEffect);
			// The unknown-key check runs before the flag check, because the flag is read from the
			// effect that was found.
			if(weaponBonus.statusEffect == null) {
				throw new RuntimeException("Unrecognized status effect " + weaponBonusXml.statusEffect);
			}
			if(!weaponBonus.statusEffect.isEnchantmentSource) {
				throw new RuntimeException("Status effects applied via weapon bonuses must have isEnchantmentSource set to true (this flag is used for all equipment-based status effects)");
			}
		}	
 		
		WeaponBonusBank.instance.put(weaponBonus.key, weaponBonus);
	}
}
