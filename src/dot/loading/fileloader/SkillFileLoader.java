/*
 * Loads a single skill definition from its own XML file and merges it into the global Skills
 * registry. loadXmlSkill does the work and is static, so SkillsFileLoader can reuse it for files
 * that hold many skills. While a skill is read, its images, skill type and skill-tree data are
 * resolved through ImageBank, SkillTypes and LoadUtil.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.skills.SkillData;
import dot.data.skills.SkillTypes;
import dot.data.skills.Skills;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.skills.SkillXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class SkillFileLoader implements IFileLoader {
	private final String file;
	
	public SkillFileLoader(String file) {
		this.file = file;
	}
	
	public String getFile() { return file; }
	
	public void load() {		
		SkillXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, SkillXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, SkillXml.class);		
		}
		loadSkill(data);
	}
	
	private void loadSkill(SkillXml skillXml) {
		loadXmlSkill(skillXml);
	}
	
	public static SkillData loadXmlSkill(SkillXml skillXml) {
		// An absent isWeaponMastery counts as false, and this value is applied to both new and
		// existing entries.
		boolean isWeaponMastery = false;
		if(skillXml.isWeaponMastery != null) {
			isWeaponMastery = skillXml.isWeaponMastery;
		}
		SkillData newSkill = null;		
		// An existing entry with the same key is updated in place rather than replaced, so any
		// code already holding that SkillData object sees the new values. A new key creates and
		// registers a fresh object.
		if(Skills.map.containsKey(skillXml.key)) {
			newSkill = Skills.get(skillXml.key);	
			newSkill.isWeaponMastery = isWeaponMastery;
		} else {
			newSkill = new SkillData(skillXml.key, isWeaponMastery);
			Skills.put(skillXml.key, newSkill);			
		}
		newSkill.key = skillXml.key;
		newSkill.name = skillXml.name;
		newSkill.nameText = LocalizableText.T(skillXml.name);
		newSkill.description = StringUtils.loadXmlText(skillXml.description);
		newSkill.descriptionText = StringUtils.loadXmlLocalizableText(skillXml.description);
		newSkill.passiveDescription = StringUtils.loadXmlText(skillXml.passiveDescription);
		newSkill.passiveDescriptionText = StringUtils.loadXmlLocalizableText(skillXml.passiveDescription);
		newSkill.largeIcon = ImageBank.instance.getImage(skillXml.largeIcon);
		newSkill.smallIcon = ImageBank.instance.getImage(skillXml.smallIcon);
		newSkill.type = SkillTypes.get(skillXml.type);
		newSkill.levelPassiveKey = skillXml.levelPassive;
		// The optional fields from here on are assigned only when present in the XML. When an
		// existing skill is updated, fields the XML omits keep their earlier values.
		if(skillXml.isMagicSkill != null) {
			newSkill.isMagicSkill = skillXml.isMagicSkill;
		}
		if(skillXml.freeSelection != null) {
			newSkill.freeSelection = skillXml.freeSelection;
		}
		if(skillXml.colorOverride != null) {
			newSkill.colorOverride = LoadUtil.loadColor(skillXml.colorOverride);
		}
		if(skillXml.skillTree != null) {
			newSkill.placements = LoadUtil.readSkillTreePlacements(skillXml.skillTree);
		}
		if(skillXml.connections != null) {
			newSkill.connections = LoadUtil.readSkillTreeConnections(skillXml.connections);
		}
		if(skillXml.associatedMasteryStat != null) {
			newSkill.associatedMasteryStat = skillXml.associatedMasteryStat;
		}
		if(skillXml.associatedXpBonusStat != null) {
			newSkill.associatedXpBonusStat = skillXml.associatedXpBonusStat;
		}
		if(skillXml.nodes != null) {
			newSkill.nodes = LoadUtil.readSkillTreeNodes(skillXml.nodes);
		}
		return newSkill;
	}

	
	
}
