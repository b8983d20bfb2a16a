/*
 * Passes only when the player's last turn ended with the Rest reason, read from the player state
 * service; every other reason, including null, fails. The entity and ability are ignored and no
 * notice is posted.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.playerstate.EndTurnReason;

public class PlayerWaitedLastTurnRequirement extends Requirement {
	private static final long serialVersionUID = -2500130325442630755L;

	public PlayerWaitedLastTurnRequirement() {
		super("PlayerWaitedLastTurn");
	}

	@Override
	public String getTooltipText() {
		return JavaScanner.M("waiting a turn");
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		EndTurnReason lastEndTurnReason = services.playerStateService.lastEndTurnReason;
		if (lastEndTurnReason == EndTurnReason.Rest) {
			return true;
		}
		return false;
	}

}
