/*
 * Carries the skill that levelled up together with the skill set it belongs to.
 */
package dot.events;

import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;

public class PlayerLevelUpEvent {

	public final SkillSet skillSet;
	public final SkillData skill;

	public PlayerLevelUpEvent(SkillSet skillSet, SkillData skill) {
		this.skillSet = skillSet;
		this.skill = skill;
	}

}
