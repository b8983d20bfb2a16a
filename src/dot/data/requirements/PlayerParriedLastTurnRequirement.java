/*
 * Passes when any attack recorded in the services' list of last attacks against the player was
 * parried; an empty list fails. The entity, ability and showMessage are not consulted.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;

public class PlayerParriedLastTurnRequirement extends Requirement {
	private static final long serialVersionUID = 8463799241908315936L;

	public PlayerParriedLastTurnRequirement() {
		super("PlayerParriedLastTurn");
	}

	@Override
	public String getTooltipText() {
		return JavaScanner.M("successful parry");
	}


	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		boolean parried = services.lastAttacksAgainstPlayer
				.stream()
				.anyMatch(x -> x.isParried);

		return parried;
	}

}
