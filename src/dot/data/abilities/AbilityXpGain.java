/*
 * Pairs a skill with an XP amount; the empty constructor leaves skill null and amounts zero.
 */
package dot.data.abilities;

import dot.data.skills.SkillData;

public class AbilityXpGain
{
	public SkillData skill;
	public double amount;
	public double amountToDisplay;
	public boolean alwaysGive;
	public String displayAmount;

	public AbilityXpGain()
	{

	}

	public AbilityXpGain(SkillData skill, double amount)
	{
		this.skill = skill;
		this.amount = amount;
	}
}
