/*
 * Passes when an entity has lost enough life, measured either as a missing-life percentage or as
 * an absolute amount.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;

public class LostHealthRequirement extends Requirement {
	private static final long serialVersionUID = 4854294321179457010L;
	private final int amount;
	private final double percent;

	public LostHealthRequirement(int amount, double percent) {
		super("lost_health");
		this.amount = amount;
		this.percent = percent;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		LifeComponent lifeComponent = entity.lifeComponent;
		// An entity without a life component fails.
		if (lifeComponent == null) {
			return false;
		}
		// Any positive percent selects the percentage test and amount is ignored. Otherwise lost
		// life is total minus current, e.g. total 100 and life 70 give 30, which passes amount 25.
		// With both fields zero the check passes whenever life does not exceed total.
		if (percent > 0) {
			double lostHealth = lifeComponent.getMissingLifePercent();
			if (lostHealth >= percent) {
				return true;
			} else {
				return false;
			}
		} else {
			int lostHealth = lifeComponent.getTotalLife() - lifeComponent.getLife();
			if (lostHealth >= amount) {
				return true;
			} else {
				return false;
			}
		}

	}

}
