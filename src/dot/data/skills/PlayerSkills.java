/*
 * Holds the player's progress for each skill in a map keyed by skill key, plus a pool of spendable
 * skill points, and answers level, xp, discovery and unlock queries from that map. A skill with no
 * entry reads as level 0, zero xp and undiscovered. getSkillSet creates and stores an entry in the
 * Unknown state on first use, and changes to the point pool fire SkillPointsUpdatedEvent.
 */
package dot.data.skills;

import dot.events.SkillPointsUpdatedEvent;

import dalrovel.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PlayerSkills implements Serializable {
	
	private static final long serialVersionUID = 4588080715728676947L;
	/**
	 * The lookup methods here never add entries; within this class only getSkillSet does.
	 */
	public HashMap<String, SkillSet> skillSets;
	public int skillPoints = 0;
	public int wisdom = 1;
	public double wisdom_xp = 0;
	
	public PlayerSkills() {
		
		skillSets = new HashMap<String, SkillSet>();
	}
	
	public int getSkillInvestment(String skillKey) {
		
		SkillSet matching = skillSets.get(skillKey);
		if (matching == null) { return 0; }
		return matching.investment;
	}
	
	/**
	 * Reports 0 unless the skill is Unlocked, whereas the SkillData overload below returns the
	 * stored level in any state.
	 */
	public int getSkillLevel(String skillKey) {
		
		SkillSet matching = skillSets.get(skillKey);
		
		if (matching == null) { return 0; }
		if (matching.state != SkillState.Unlocked) { return 0; }
		
		return matching.getLevel();
	}
	
	public int getSkillLevel(SkillData skill) {
		
		SkillSet matching = skillSets.get(skill.key);
		if (matching == null) { return 0; }
		
		return matching.getLevel();
	}
	
	public int getSkillPoints(SkillData skill) {
		
		SkillSet matching = skillSets.get(skill.key);
		if (matching == null) { return 0; }
		
		return matching.skillPoints;
	}
	
	public float getSkillXp(SkillData skill) {
		
		SkillSet matching = skillSets.get(skill.key);
		if (matching == null) { return 0; }
		
        return matching.getXp();
	}
	
	public boolean isDiscovered(String key) {
		
		SkillSet matching = skillSets.get(key);
		if (matching == null) { return false; }
		
		return matching.state != SkillState.Unknown;
	}
	
	public boolean isDiscovered(SkillData skill) {
		
		SkillSet matching = skillSets.get(skill.key);
		if (matching == null) { return false; }
		
		return matching.state != SkillState.Unknown;
	}
	
	public boolean isUnlocked(SkillData skill) {
		
		SkillSet matching = skillSets.get(skill.key);
		if (matching == null) { return false; }
		
		return matching.isUnlocked();
	}
	
	public SkillSet getSkillSet(SkillData skill) {
		
		SkillSet matching = skillSets.get(skill.key);
		if (matching != null) { return matching; }
		
		SkillSet skillSet = new SkillSet(skill);
		skillSets.put(skill.key, skillSet);
		return skillSet;
	}
	
	/**
	 * Fraction of the current level's xp span already earned: at level 3 it measures xp from
	 * GetNextLevelXp(2) up to GetNextLevelXp(3). It uses the SkillData overload of getSkillLevel,
	 * so the skill's state is not checked.
	 */
	public double percentRemaining(SkillData skill) {
		
		double levelXp = getSkillXp(skill);
		int skillLevel = getSkillLevel(skill);
		int startXp = XpChart.GetNextLevelXp(skillLevel - 1);
		int endXp = XpChart.GetNextLevelXp(skillLevel);
		
		return (levelXp - startXp) / (double)(endXp - startXp);
	}
	
	/**
	 * Scans every skill in the Skills registry; the result is 0 when no magic skill has an entry.
	 */
	public int getHighestMagicSkillLevel() {
		
		Collection<SkillData> skills = Skills.map.values();
		
		int highest = 0;
		
		for (SkillData skill : skills) {
			
			if (!skill.isMagicSkill) { continue; }
			
			int level = getSkillLevel(skill);
			
			if (level > highest) { highest = level; }
		}
		
		return highest;
	}
	
	public ArrayList<SkillData> discoveredNonCombatSkills() {
		
		Collection<SkillData> skills = Skills.map.values();
		ArrayList<SkillData> list = new ArrayList<SkillData>();
		
		for (SkillData skill : skills) {
			
			if (skill.type != SkillTypes.NonCombat) { continue; }
			
			boolean isDiscovered = this.isDiscovered(skill);
			if (isDiscovered) { list.add(skill); }
		}
		
		return list;
	}
	
	public void addSkillPoint() {
		
		skillPoints++;
		EventBus.fire(new SkillPointsUpdatedEvent());
	}
	
	/**
	 * Lowers the pool by one and notifies listeners; no lower bound is enforced here.
	 */
	public void removeSkillPoint() {
		
		skillPoints--;
		EventBus.fire(new SkillPointsUpdatedEvent());
	}
	
	/**
	 * Resolves the key through the Skills registry before checking the stored state.
	 */
	public boolean isUnlocked(String value) {
		
		SkillData skill = Skills.get(value);
		return isUnlocked(skill);
	}

	/**
	 * True once any NonCombat or Magic skill has left the Unknown state; skills of other types are
	 * ignored.
	 */
	public boolean hasSkillsToLevelUp() {
		return skillSets.values().stream()
				.filter(x -> x.skill.type == SkillTypes.NonCombat || x.skill.type == SkillTypes.Magic)
				.anyMatch(x -> x.state != SkillState.Unknown);
	}
			
}
