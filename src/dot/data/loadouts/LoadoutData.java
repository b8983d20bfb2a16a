/*
 * Holds one loadout's definition as plain public fields: localized texts, card images, a loot
 * table, major and minor skill lists, abilities, perks, selectable perk options and a default body
 * type. Other code fills and reads these fields directly.
 */
package dot.data.loadouts;

import dot.data.abilities.AbilityData;
import dot.data.loottable.LootTable;
import dot.data.skills.SkillData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;

import dalrovel.localization.LocalizableText;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class LoadoutData {

	// Backend Data
	
	public String key, name;
	public LocalizableText nameText, description, lootDescription, warningText;
	public BufferedImage card, smallCard, cardSquare;
	
	public LootTable lootable;
	
	// Accessory Data
	public ArrayList<SkillData> majorSkills = new ArrayList<SkillData>(), minorSkills = new ArrayList<SkillData>();
	public ArrayList<AbilityData> abilities = new ArrayList<AbilityData>();
	public ArrayList<AbilityData> perks = new ArrayList<AbilityData>();
	/**
	 * These ints default to zero until set.
	 */
	public int sortOrder, selectMajorSkills, selectMinorSkills;
	public ArrayList<LoadoutPerkOption> selectPerks = new ArrayList<LoadoutPerkOption>();
	public SpriteBodypartPhysique defaultBodyType;
	
}
