/*
 * Skill registry made of three parts. Named static SkillData cover skills the code refers to
 * directly, skillsListPreLoad gathers them along with further key-only skills, and a map holds
 * them for lookup by key. put fills the map, while get, safeGet and getSafeWithWarning read it.
 * fillOut copies loaded display data onto the instance already registered under a key, so
 * references taken earlier see that data; put must therefore run before fillOut.
 */
package dot.data.skills;

import dot.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Skills {
	public static SkillData Reading = new SkillData("reading", false);
	public static SkillData BludgeonWeapons = new SkillData("bludgeons", true);
	public static SkillData Maces = new SkillData("maces", true);
	public static SkillData Staffs = new SkillData("staffs", true);
	public static SkillData Flails = new SkillData("flails", true);
	public static SkillData NatureMagic = new SkillData("nature_magic", false);
	public static SkillData Pyromancy = new SkillData("pyromancy", false);
	public static SkillData Fulmination = new SkillData("fulmination", false);
	public static SkillData ZunMagic = new SkillData("zun", false);
	public static SkillData PolearmWeapons = new SkillData("polearms", true);
	public static SkillData Spears = new SkillData("spears", true);
	public static SkillData Halberds = new SkillData("halberds", true);
	public static SkillData Tridents = new SkillData("tridents", true);
	public static SkillData RangedWeapons = new SkillData("ranged", true);
	public static SkillData Archery = new SkillData("archery", true);
	public static SkillData Arbalism = new SkillData("arbalism", true);
	public static SkillData Throwing = new SkillData("throwing", true);
	public static SkillData UnarmedWeapons = new SkillData("unarmed", true);
	public static SkillData Knowledge = new SkillData("knowledge", false);

	/**
	 * Lookups lowercase the key but put stores it as given, so an entry can be found only if it
	 * was registered in lowercase.
	 */
	public static HashMap<String, SkillData> map = new HashMap<>();

	/**
	 * Returns a new list of 35 skills on each call: 16 freshly created plus all 19 static
	 * instances. It does not fill map itself.
	 */
	public static Collection<SkillData> skillsListPreLoad() {
		ArrayList<SkillData> skills = new ArrayList<>();
		skills.add(new SkillData("blades", true));
		skills.add(new SkillData("daggers", true));
		skills.add(new SkillData("swords", true));
		skills.add(new SkillData("axes", true));
		skills.add(new SkillData("quartermastery", false));
		skills.add(new SkillData("chivalry", false));
		skills.add(new SkillData("athletics", false));
		skills.add(new SkillData("alchemy", false));
		skills.add(new SkillData("cooking", false));
		skills.add(new SkillData("medicine", false));
		skills.add(new SkillData("survival", false));
		skills.add(new SkillData("travel", false));
		skills.add(new SkillData("enchanting", false));
		skills.add(new SkillData("botany", false));
		skills.add(new SkillData("dreadheart", false));
		skills.add(new SkillData("warrapt", false));

		skills.add(Knowledge);
		skills.add(BludgeonWeapons);
		skills.add(Maces);
		skills.add(Staffs);
		skills.add(Flails);
		skills.add(PolearmWeapons);
		skills.add(Spears);
		skills.add(Halberds);
		skills.add(Tridents);
		skills.add(RangedWeapons);
		skills.add(Archery);
		skills.add(Arbalism);
		skills.add(Throwing);
		skills.add(Reading);
		skills.add(NatureMagic);
		skills.add(ZunMagic);
		skills.add(Pyromancy);
		skills.add(Fulmination);
		skills.add(UnarmedWeapons);

		// Sets flags on the shared static instances as a side effect; repeated calls set the same
		// values again.
		Pyromancy.isMagicSkill = true;
		Fulmination.isMagicSkill = true;
		ZunMagic.isMagicSkill = true;
		NatureMagic.isMagicSkill = true;
		return skills;
	}

	/**
	 * A null or unknown key gives null rather than an exception.
	 */
	public static SkillData safeGet(String key) {
		if (key == null) return null;
		SkillData item = map.get(key.toLowerCase());
		if (item == null) {
			return null;
		}
		return item;
	}

	/**
	 * Logs the key as given, so a null key logs "'null'".
	 */
	public static SkillData getSafeWithWarning(String key) {
		SkillData skill = safeGet(key);
		if (skill != null) return skill;

		Logger.warning("Invalid skill key '" + key + "'.");
		return null;
	}

	/**
	 * Strict lookup: a null or unregistered key throws, for example with "Unrecognized skill
	 * null".
	 */
	public static SkillData get(String key) {
		if (key == null) {
			throw new RuntimeException("Unrecognized skill " + key);
		}
		SkillData item = map.get(key.toLowerCase());
		if (item == null) {
			throw new RuntimeException("Unrecognized skill " + key);
		}
		return item;
	}

	/**
	 * Returns the skill previously held under the key, or null; a duplicate key replaces the
	 * earlier entry.
	 */
	public static SkillData put(String key, SkillData skill) {
		return map.put(key, skill);
	}

	/**
	 * Throws through get if the key is not registered. Only these seven display fields are copied,
	 * so other state on the registered skill, such as isMagicSkill, is kept, and skillData itself
	 * is not stored.
	 */
	public static void fillOut(String key, SkillData skillData) {
		SkillData skill = get(key);
		skill.name = skillData.name;
		skill.nameText = skillData.nameText;
		skill.type = skillData.type;
		skill.largeIcon = skillData.largeIcon;
		skill.smallIcon = skillData.smallIcon;
		skill.description = skillData.description;
		skill.descriptionText = skillData.descriptionText;
	}
}
