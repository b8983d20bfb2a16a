/*
 * Shared skill category instances, plus a case-insensitive lookup from a compact key to one of
 * them. Any other key throws.
 */
package dot.data.skills;

import java.awt.Color;

public class SkillTypes {
	/**
	 * Colours are 0xRRGGBB; the two weapon categories share one colour and the other three share
	 * another.
	 */
	public static SkillTypeData WeaponSkill = new SkillTypeData("Weapon Skill", new Color(0xfaaa8e));
	public static SkillTypeData WeaponMastery = new SkillTypeData("Weapon Mastery", new Color(0xfaaa8e));
	public static SkillTypeData NonCombat = new SkillTypeData("Non-combat Skill", new Color(0xf8b156));
	public static SkillTypeData Knowledge = new SkillTypeData("Knowledge Skill", new Color(0xf8b156));
	public static SkillTypeData Magic = new SkillTypeData("Magic Skill", new Color(0xf8b156));

	/**
	 * Keys drop spaces and hyphens, for example "noncombat" gives "Non-combat Skill"; a null s
	 * throws NullPointerException.
	 */
	public static SkillTypeData get(String s) {
		if (s.toLowerCase().equals("weaponskill")) return WeaponSkill;
		else if (s.toLowerCase().equals("weaponmastery")) return WeaponMastery;
		else if (s.toLowerCase().equals("noncombat")) return NonCombat;
		else if (s.toLowerCase().equals("magic")) return Magic;
		else if (s.toLowerCase().equals("knowledge")) return Knowledge;
		else throw new RuntimeException("Unrecognized skill type " + s);
	}
}
