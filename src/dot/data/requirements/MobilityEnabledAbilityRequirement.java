/*
 * Passes only while the entity's MobilityDisabled stat total is exactly zero. Otherwise it fails
 * and, for non-passive abilities when the caller asks, reports that movement is hampered. Unlike
 * the immobilized check, the entity and its stats component are used without null checks.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.localization.LocalizableText;

public class MobilityEnabledAbilityRequirement extends Requirement {
	private static final long serialVersionUID = 248722446378438999L;

	public MobilityEnabledAbilityRequirement() {
		super("mobility");
	}

	@Override
	public String getTooltipText() {
		return "mobility";
	}

	@Override
	public LocalizableText getTooltipTextText() {
		return LocalizableText.T("mobility");
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = services.notificationService;
		double mobilityDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MobilityDisabled);
		// Any nonzero total, including a negative one, counts as disabled.
		if (mobilityDisabled == 0) {
			return true;
		}
		if (!(ability.type.isPassive) && showMessage) {
			String notification = GameContextService.L("Your movement is hampered! This ability requires mobility.");
			notificationService.addMessage(notification,
					NotificationType.InvalidAction);
			// The same text goes both to the message log and to the separate invalid-action
			// notice.
			notificationService.notifyInvalidAction(notification);
		}
		return false;
	}

}
