/*
 * Carries a skill that has been discovered.
 */
package dot.events;

import dot.data.skills.SkillData;

public class SkillDiscoveredEvent {

	public final SkillData skill;

	public SkillDiscoveredEvent(SkillData skill) {
		this.skill = skill;
	}

}
