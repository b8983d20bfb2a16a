/*
 * Describes one weapon category with its key, display name, localized name text and the key of a
 * skill; the constructor leaves the skill field null.
 */
package dot.data.items;

import dot.data.skills.SkillData;

import dalrovel.localization.LocalizableText;

public class WeaponCategory {
	
	public final String key, name;
	public final LocalizableText nameText;
	
	public final String skillKey;
	public SkillData skill;
	
	public WeaponCategory(String key, String name, String skill) {
		this.key = key;
		this.name = name;
		this.nameText = LocalizableText.T(name);
		skillKey = skill;
	}
	
}
