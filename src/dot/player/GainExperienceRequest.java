/*
 * Carries a skill and an experience amount to add, both fixed at construction.
 */
package dot.player;

import dot.data.skills.SkillData;

public class GainExperienceRequest
{
	public final SkillData skill;
	public final double xp;
	
	public GainExperienceRequest(SkillData skill, double xp)
	{
		this.skill = skill;
		this.xp = xp;
	}
}
