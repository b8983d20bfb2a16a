/*
 * Requirement met when any tile returned by MapUtil.getAdjacentTiles around the entity's map
 * position is a real wall on the active map. The scan stops at the first wall it finds. On
 * failure, a localized invalid-action notification is posted only if showMessage is set.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.MapUtil;

/**
 * A requirement for an ability that requires a wall adjacent to the entity.
 *
 */
public class AdjacentWallRequirement extends Requirement {

	private static final long serialVersionUID = 261190009818685013L;

	public AdjacentWallRequirement() {
		super("AdjacentWall");
	}

	// ============================================================================================================|

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		var activeMap = service.activeMap;
		var notificationService = service.notificationService;

		// An entity without a map position fails silently, before any tile is examined.
		var position = entity.getMapPosition();
		if (position == null) {
			return false;
		}

		var checkTiles = MapUtil.getAdjacentTiles(position.x, position.y, true);
		for (var tile : checkTiles) {
			if (activeMap.isRealWall(tile.x, tile.y)) {
				return true;
			}
		}

		if (showMessage) {
			notificationService.addMessage(GameContextService.L("Ability requires adjacent wall."), NotificationType.InvalidAction);
		}
		return false;
	}

}
