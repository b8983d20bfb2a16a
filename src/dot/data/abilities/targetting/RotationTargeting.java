/*
 * Pairs a target shape with its allowed targets and a fourDirectionOnly flag.
 */
package dot.data.abilities.targetting;

import dot.data.abilities.targetting.shapes.TargetShape;

public class RotationTargeting {
	public TargetShape targetShape;
	public AllowedTargets allowedTargets;
	public boolean fourDirectionOnly;
}
