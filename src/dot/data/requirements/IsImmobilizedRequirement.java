/*
 * Passes when an entity's movement is disabled, meaning its MovementDisabled stat total is above
 * zero. A missing entity or stats component fails instead of throwing. It shows no tooltip text
 * and never posts a notice.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

public class IsImmobilizedRequirement extends Requirement {
	private static final long serialVersionUID = 8688856436011299466L;

	public IsImmobilizedRequirement() {
		super("IsImmobilized");
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		if (entity == null) {
			return false;
		}
		if (entity.statsComponent == null) {
			return false;
		}
		double isMovementDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
		return isMovementDisabled > 0;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

}
