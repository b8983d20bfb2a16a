/*
 * Builds or updates stat modifier types from a stats XML document and links them to each other.
 * The first pass over the entries creates any type not yet registered and fills its plain fields.
 * The later passes resolve multipliers, add-stats and curved multipliers by key, so a stat may
 * refer to one defined further down the same file. Categories are looked up in the category
 * registry, so those must be loaded first. Only load() refreshes the type registry's cache
 * afterwards; load(StatsXml) does not.
 */
package dot.loading.fileloader;

import dot.Logger;
import dot.data.StatDisplayType;
import dot.data.StatModifierCategories;
import dot.data.StatModifierDamageTagInfo;
import dot.data.StatModifierMagicAffinity;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.stats.DamageTagInfoXml;
import dot.loading.xml.stats.StatXml;
import dot.loading.xml.stats.StatsXml;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class StatsFileLoader implements IFileLoader {
	private String file;
	
	public StatsFileLoader(String file) {
		this.file = file;
	}
	@Override
	public String getFile() {
		return file;
	}

	public StatsFileLoader() {
	}

	@Override
	public void load() {
		StatsXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, StatsXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, StatsXml.class);
		}
		loadStats(data);
		StatModifierTypes.instance.refreshCache();
	}
	
	public void load(StatsXml statsXml) {
		loadStats(statsXml);
	}

	private void loadStats(StatsXml statsXml) {
		// A null document is ignored.
		if(statsXml == null) return;
		
		//Go through main stat values
		for(StatXml statXml : statsXml.stats) {
			// An existing type with the same key is reused and its fields overwritten, so a later
			// file can redefine a stat.
			StatModifierType type = StatModifierTypes.instance.getSafe(statXml.key);
			if(type == null) {
				type = new StatModifierType(statXml.key);
				StatModifierTypes.instance.put(type);
			}
			
			type.alwaysShow = statXml.alwaysShow;
			
			// Description falls back to the key, and status description falls back to the
			// description below, so a stat with only key "armor" gets "armor" for both.
			if(statXml.description != null)
				type.description = statXml.description;
			else
				type.description = statXml.key;
			
			type.descriptionText = LocalizableText.T(type.description);
			
			if(statXml.sort != null)
				type.sort = statXml.sort;
			else
				type.sort = statXml.key;
			
			if(statXml.icon != null)
				type.icon = statXml.icon;
			
			//Status description
			if(statXml.statusDescription == null) {
				type.statusDescription = type.description;
			}
			else {
				type.statusDescription = statXml.statusDescription;
			}
			type.statusDescriptionText = LocalizableText.T(type.statusDescription);
			
			type.category = StatModifierCategories.instance.get(statXml.category);
						
			type.tooltip = StringUtils.loadXmlText(statXml.tooltip);
			type.tooltipText = StringUtils.loadXmlLocalizableText(statXml.tooltip);
			
			// Without displayType, the stat is shown as a percentage.
			if(statXml.displayType != null)
				type.displayType = StatDisplayType.get(statXml.displayType);
			else
				type.displayType = StatDisplayType.Percent;
			
			if(statXml.processEarly != null)
				type.processEarly = statXml.processEarly;
			
			if(statXml.isAttunement != null)
				type.isAttunement = statXml.isAttunement;
			
			if(statXml.magicAffinity != null) {
				type.magicAffinity = StatModifierMagicAffinity.get(statXml.magicAffinity);
			}
			
			// When the attribute is absent, degrades defaults to false and showInCharacterSheet
			// defaults to true.
			type.damageable = Utils.getXmlBooleanValue(statXml.degrades, false);
			
			type.showInCharacterSheet = Utils.getXmlBooleanValue(statXml.showInCharacterSheet, true);
			
			loadDamageTag(type, statXml);
			
			if(statXml.beneficial != null) {
				type.beneficial = statXml.beneficial;
			}
		}

		// Multipliers are a comma-separated list of stat keys, such as "strength,level". Each key
		// that resolves is appended to the type's existing list, and keys that do not resolve are
		// skipped.
		for(StatXml statXml : statsXml.stats) {
			if(statXml.multipliers != null) {
				StatModifierType matching = StatModifierTypes.instance.getSafeWithWarning(statXml.key);
				if(matching == null) continue;
				
				ArrayList<String> multipliers = StringUtils.split(statXml.multipliers, ",");
				
				for(String s : multipliers) {
					StatModifierType multiplierStat = StatModifierTypes.instance.getSafeWithWarning(s);
					if(multiplierStat == null) continue;
					
					matching.multipliers.add(multiplierStat);
				}
			}
		}
		
		//Load add stats
		for(StatXml statXml : statsXml.stats) {
			if(statXml.addStat != null) {
				StatModifierType matching = StatModifierTypes.instance.getSafeWithWarning(statXml.key);
				if(matching == null) {
					Logger.information("Failed to find stat " + statXml.key);
					continue;
				}
				
				StatModifierType addStatStat = StatModifierTypes.instance.getSafeWithWarning(statXml.addStat);
				if(addStatStat == null) {
					Logger.information("Failed to find addStat " + statXml.addStat);
					continue;
				}
				
				matching.addStat = addStatStat;
				// The amount is 1.0 unless addStatAmount is given.
				matching.addStatAmount = 1.0;
				if(statXml.addStatAmount != null) {
					matching.addStatAmount = statXml.addStatAmount;
				}
			}
		}
		
		//Load multiplier curves
		for(StatXml statXml : statsXml.stats) {
			if(statXml.multiplierCurved != null) {
				StatModifierType matching = StatModifierTypes.instance.getSafeWithWarning(statXml.key);
				if(matching == null) continue;
				
				StatModifierType multiplierCurvedStat = StatModifierTypes.instance.getSafeWithWarning(statXml.multiplierCurved);
				if(multiplierCurvedStat == null) continue;
				
				matching.multiplierCurved = multiplierCurvedStat;
			}
		}
	}
	
	
	/**
	 * Fills the damage tag info only when the stat declares one; resistedBy is read through
	 * LoadUtil.readStats.
	 */
	private void loadDamageTag(StatModifierType stat, StatXml statXml) {
		DamageTagInfoXml damageTagInfoXml = statXml.damageTagInfo;
		if(damageTagInfoXml == null) return;
		
		stat.damageTagInfo = new StatModifierDamageTagInfo();
		stat.damageTagInfo.resistedBy = LoadUtil.readStats(statXml.damageTagInfo.resistedBy);		
		
		if(damageTagInfoXml.hitSplashColor != null) {
			// The colour is hex digits without a prefix: "FF8000" becomes 0xFF8000, which is
			// orange. Color(int) ignores bits above the low 24, so the colour is always opaque.
			stat.damageTagInfo.hitSplashColor = new Color(Integer.decode("0x" + damageTagInfoXml.hitSplashColor));
		}
	}
}
