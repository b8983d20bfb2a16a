/*
 * Requirement that passes only when the entity reports it was attacked on the previous turn,
 * relying entirely on Entity.wasAttackedLastTurn.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

/**
 * A requirement for an ability that requires having been attacked previously.
 *
 */
public class AttackedLastTurnRequirement extends Requirement {

	private static final long serialVersionUID = -7560774321298969279L;

	public AttackedLastTurnRequirement() {
		super("attacked_last_turn");
	}

	// ============================================================================================================|

	@Override
	public String getTooltipText() {
		return "attacked last turn";
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		var notificationService = service.notificationService;

		boolean result = entity.wasAttackedLastTurn();

		// The notification is posted only when the check fails and the caller asks for messages; a
		// passing check stays silent and returns true.
		if (!result && showMessage) {
			notificationService.addMessage(GameContextService.L("Ability requires you to be attacked first."), NotificationType.InvalidAction);
		}

		return result;
	}

}
