/*
 * Requires the current map zone's dungeon type to equal a named location, and posts a localized
 * notice for non-passive abilities when the caller asks.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.localization.LocalizableText;

public class LocationRequirement extends Requirement {
	private static final long serialVersionUID = 4610560950379141233L;
	/**
	 * Compared by exact, case-sensitive String equality against the zone's dungeon type, and also
	 * used as the localization key in the displayed text.
	 */
	public String location;

	public LocationRequirement(String location) {
		super("Location");
		this.location = location;
	}

	@Override
	public String getTooltipText() {
		return "location " + location;
	}

	@Override
	public LocalizableText getTooltipTextText() {
		return LocalizableText.T("location %1$s",
				GameContextService.LocalizationDescription.__description__("%1$s is the location type, e.g. \"forest\"."),
				LocalizableText.T(location));
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = services.notificationService;
		MapZone currentZone = services.currentZone;
		// With no zone or no dungeon type the check fails silently, before any message logic runs.
		if (currentZone == null) {
			return false;
		}
		String dungeonType = currentZone.dungeonType;
		if (dungeonType == null) {
			return false;
		}
		if (dungeonType.equals(location)) {
			return true;
		}
		// Passive abilities fail without a notice; ability must be non-null on this path.
		if (!(ability.type.isPassive) && showMessage) {
			notificationService.addMessage(GameContextService.L("You muse be in a %1$s to use this ability",
					GameContextService.LocalizationDescription.__description__("%1$s is the location type, e.g. \"forest\"."),
					GameContextService.L(location)),
					NotificationType.InvalidAction);
		}
		return false;
	}

}
