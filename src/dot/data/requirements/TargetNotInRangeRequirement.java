/*
 * Passes when the closest visible enemy is farther away, in tiles, than the entity's total Range
 * stat plus a small margin. It fails when there is no enemy, never posts a message and has no
 * tooltip.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

public class TargetNotInRangeRequirement extends Requirement {

	private static final long serialVersionUID = -3699920785310545827L;

	public TargetNotInRangeRequirement() {
		super("TargetNotInRange");
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		int target = entity.lineOfSightComponent.closestVisibleEnemyId;
		
		// If no target, then ability isn't used either
		if(target <= 0){
			return false;
		}
		
		// The 0.42-tile margin widens the range. With Range 1, an enemy at 1.4 tiles still counts
		// as in range (1.4 > 1.42 is false) and the check fails, while one at 1.5 tiles passes.
		double range = entity.statsComponent.getTotal(DefinedStatModifiers.Range) + 0.42;
		double enemyDistance = entity.lineOfSightComponent.closestEntityDistance_tiles;
		
		return enemyDistance > range;
	}

}
