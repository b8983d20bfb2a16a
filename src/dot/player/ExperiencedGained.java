/*
 * Holds a skill and an experience amount in final fields set once.
 */
package dot.player;

import dot.data.skills.SkillData;

public class ExperiencedGained
{
	public final SkillData skill;
	public final double xp;
	
	public ExperiencedGained(SkillData skill, double xp)
	{
		this.skill = skill;
		this.xp = xp;
	}	
}
