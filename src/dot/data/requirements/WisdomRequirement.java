/*
 * Bounds the player's wisdom to the inclusive range from minimum to maximum, where a bound of zero
 * or less turns that side off. The entity, ability and showMessage arguments are unused.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

public class WisdomRequirement extends Requirement {

	private static final long serialVersionUID = 5404865978744213280L;
	private final int minimum;
	private final int maximum;
	
	public WisdomRequirement(int minimum, int maximum) {
		super("WisdomLevel");
		this.minimum = minimum;
		this.maximum = maximum;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		int wisdom = service.playerSkills.wisdom;
		// Example: with minimum 3 and maximum 0, wisdom 2 fails, while wisdom 50 passes because
		// the upper bound is off.
		if(minimum > 0 && wisdom < minimum){
			return false;
		}
		if(maximum > 0 && wisdom > maximum){
			return false;
		}
		
		return true;
	}

}
