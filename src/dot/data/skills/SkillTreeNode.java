/*
 * Skill tree node with a display type, a position that may be null, and requirement fields
 * returned unchanged through HasAbilityRequirements. It also holds one Condition for each side:
 * north, east, south and west.
 */
package dot.data.skills;

import dalrovel.logic.Condition;

public class SkillTreeNode implements HasAbilityRequirements {
	public SkillTreeNodeType type;
	public Double x;
	public Double y;

	public String requiresAbilityAll;
	public String requiresAbilityAny;
	public Integer requiredLevel;
	public Condition requires;

	public Condition north;
	public Condition east;
	public Condition south;
	public Condition west;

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
