/*
 * Skill tree line segment from (startX, startY) to (endX, endY). It carries the same requirement
 * fields as a node and returns them unchanged through the HasAbilityRequirements getters.
 */
package dot.data.skills;

import dalrovel.logic.Condition;

public class SkillTreeConnection implements HasAbilityRequirements {
	public double startX;
	public double startY;
	public double endX;
	public double endY;

	public String requiresAbilityAll;
	public String requiresAbilityAny;
	public Integer requiredLevel;
	public Condition requires;

	@Override
	public String getRequiresAbilityAll() {
		return requiresAbilityAll;
	}

	@Override
	public String getRequiresAbilityAny() {
		return requiresAbilityAny;
	}

	@Override
	public Integer getRequiredLevel() {
		return requiredLevel;
	}

	@Override
	public Condition getRequires() {
		return requires;
	}
}
