/*
 * Carries a skill that has been unlocked.
 */
package dot.events;

import dot.data.skills.SkillData;

public class SkillUnlockedEvent {

	public final SkillData skill;

	public SkillUnlockedEvent(SkillData skill) {
		this.skill = skill;
	}

}
