/*
 * Requirement that counts enemies within a distance through the player vision service and passes
 * when that count reaches the configured minimum. The count is taken from the player's vision, not
 * from the entity passed to check. Tooltip text is offered both as a plain string and as
 * localizable text that takes the two numbers as arguments.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

import dalrovel.localization.LocalizableText;

/**
 * A requirement for an ability that requires a certain amount of enemies nearby to the player.
 *
 */
public class EnemiesNearbyRequirement extends Requirement {

	private static final long serialVersionUID = -3178310495192427483L;
	public final double distance;
	public final int enemiesCount;

	public EnemiesNearbyRequirement(int enemiesCount, double distance) {
		super("EnemiesNearby");
		this.enemiesCount = enemiesCount;
		this.distance = distance;
	}

	@Override
	public String getTooltipText() {
		// The distance is a double, so it prints with a decimal: 2 enemies and distance 3 give "2
		// enemies within 3.0 tiles".
		return this.enemiesCount + " enemies within " + this.distance + " tiles";
	}

	@Override
	public LocalizableText getTooltipTextText() {
		return LocalizableText.T("%1$s enemies within %2$s tiles",
				GameContextService.LocalizationDescription.__description__("%1$s is the number of enemies, e.g. \"2\".\n\n" +
											"%2$s is the tile distance, e.g. \"3\".\n\n" +
											"E.g. \"2 enemies within 3 tiles\".\n"),
				this.enemiesCount, this.distance);
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		var notificationService = service.notificationService;
		var playerVisionService = service.playerVisionService;

		var nearby = playerVisionService.nearbyEnemies(this.distance);
		// The threshold is inclusive: with enemiesCount 2, exactly two nearby enemies pass.
		if (nearby >= this.enemiesCount) {
			return true;
		}

		// Passive abilities never produce the notification. Because the ability's type is read
		// before showMessage, the ability must be non-null whenever the check fails.
		if (!ability.type.isPassive && showMessage) {
			notificationService.addMessage(GameContextService.L("At least %1$s enemies must be nearby to use this ability.", GameContextService.LocalizationDescription.__description__("%1$s is the number of enemies, e.g. \"2\"."), this.enemiesCount),
					NotificationType.InvalidAction);
		}
		return false;
	}

}
