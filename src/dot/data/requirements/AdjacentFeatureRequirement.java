package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

import java.util.stream.Collectors;

/**
 * A requirement for an ability that requires an adjacent feature with a matching key.
 *
 */
public class AdjacentFeatureRequirement extends Requirement {

	private static final long serialVersionUID = 261190009818685013L;

	/** Can be the key of a feature or a prefix. E.g. "blocking_object" will allow "blocking_object_vending_machine_sele" as well. */
	private final String key;

	public AdjacentFeatureRequirement(String key) {
		super("AdjacentFeature");
		this.key = key;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		// Passes if any feature whose key starts with this key lies at line distance 1 or less.
		// Otherwise it can notify the player.
		var mapRegionService = service.mapRegionService;
		var notificationService = service.notificationService;

		// Without a map position the check fails without a message, even when showMessage is set.
		var position = entity.getMapPosition();
		if (position == null) {
			return false;
		}

		// Only features within a line distance of 1 whose key starts with the required key count.
		var nearby = mapRegionService.getNearbyEntities(position, 2).stream().filter(x -> x.featureComponent != null).collect(Collectors.toList());
		var withDistance = nearby.stream().filter(x -> x.mapSpatialComponent.lineDistanceTo(position.x, position.y) <= 1).collect(Collectors.toList());
		var withKey = withDistance.stream().filter(x -> x.featureComponent.feature.key.startsWith(this.key)).collect(Collectors.toList());
		if (!withKey.isEmpty()) {
			return true;
		}

		if (showMessage) {
			// The feature key itself is passed through localization as the display name.
			notificationService.addMessage(GameContextService.L("Ability requires adjacent %1$s.", GameContextService.L(key)), NotificationType.InvalidAction);
		}
		return false;
	}

}
