package dot.data.abilities.targetting;

import dot.data.abilities.targetting.shapes.TargetShape;

/**
 * Has only a selection area. isRear and targetAdjacent change how its tiles are used.
 */
public class LungeTargeting {
	public TargetShape selectionAreaShape;
	public AllowedTargets selectionAreaAllowedTargets;
	public boolean isRear; 		// "Rear" style targetting. Can't select tiles where the player can see the enemy (regardless of direction). 
								// Only applicable against a single enemy
	public boolean targetAdjacent; // Instead of being able to pick >1 from the shape, the top target is instead used to determine what tile is optimal to travel to
}
