/*
 * Pairs a target-area shape with the rules for which tiles in it count.
 */
package dot.data.abilities.targetting;

import dot.data.abilities.targetting.shapes.TargetShape;

public class AutoSelfTargeting {
	public TargetShape targetAreaShape;
	public AllowedTargets targetAreaAllowedTargets;
}
