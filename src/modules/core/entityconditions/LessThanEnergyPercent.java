/*
 * Entity condition that passes when an entity's energy fraction is strictly below a fixed
 * threshold; an entity without an energy component never passes.
 */
package modules.core.entityconditions;

import dot.GameContextService;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;

public class LessThanEnergyPercent implements EntityCondition {
	private static final long serialVersionUID = 4821947382019473821L;
	private final double energyPercent;
	
	public LessThanEnergyPercent(double energyPercent) {
		this.energyPercent = energyPercent;
	}
	
	@Override
	public boolean test(Entity entity, GameContextService service) {
		EnergyComponent energyComponent = entity.energyComponent;
		if (energyComponent == null) return false;
		
		double energyPercentActual = energyComponent.getEnergyPercent();
		// The comparison is strict: with a threshold of 0.5 and energy exactly 0.5, the condition
		// is false. The threshold must use the same scale that getEnergyPercent returns.
		if (energyPercentActual < this.energyPercent) return true;
		
		return false;
	}
}
