package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

/**
 * A requirement for an ability that requires the entity's energy to be within a maximum or minimum limit.
 *
 */
public class EnergyRequirement extends Requirement {

	private static final long serialVersionUID = 211676118687763250L;

	public final int minEnergy;
	public final int maxEnergy;

	public EnergyRequirement(int minEnergy, int maxEnergy) {
		super("EnergyRequirement");
		this.minEnergy = minEnergy;
		this.maxEnergy = maxEnergy;
	}

	// ============================================================================================================|

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		// The entity must have an energyComponent.
		var life = entity.energyComponent.getEnergy();

		// A non-zero maximum takes precedence over the minimum.
		if (this.maxEnergy != 0) {
			return life <= this.maxEnergy;
		}
		else if (this.minEnergy != 0) {
			return life >= this.minEnergy;
		}

		return false;
	}

}
