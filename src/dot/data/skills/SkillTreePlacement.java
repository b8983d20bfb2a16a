/*
 * Position (x, y) of one ability on a skill tree.
 */
package dot.data.skills;

import dot.data.abilities.AbilityData;

public class SkillTreePlacement {
	public AbilityData ability;
	public double x;
	public double y;
}
