package dot.data.abilities.targetting;

import dot.data.abilities.targetting.shapes.TargetShape;

/**
 * The selection and target areas each pair a shape with their own allowed targets, and the two may
 * differ.
 */
public class AoeTargeting {
	public TargetShape selectionAreaShape;
	public AllowedTargets selectionAreaAllowedTargets;
	public TargetShape targetAreaShape;
	public AllowedTargets targetAreaAllowedTargets;
	
	public boolean fromCenter; // Is the aoe applied relative to the target (cyclone) or the user (smash)
	public boolean cycleEmpty; // Can the targeting cycle to empty spaces
}
