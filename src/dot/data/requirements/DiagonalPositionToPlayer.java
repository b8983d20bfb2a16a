package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

/**
 * A requirement for an ability that requires the player to be in a diagonal position adjacent to the caster.
 *
 */
public class DiagonalPositionToPlayer extends Requirement {

	private static final long serialVersionUID = 469316288388734716L;

	public DiagonalPositionToPlayer() {
		super("DiagonalPositionToPlayer");
	}

	// ============================================================================================================|

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		// The player is read before any checks, so service.player must be non-null whenever the
		// entity passes them.
		Entity player = service.player;

		if (entity == null) {
			return false;
		}

		// The player can never satisfy this requirement, since it is relative to the player.
		if (entity.isPlayer()) {
			return false;
		}

		var entityPosition = entity.getMapPosition();
		if (entityPosition == null) {
			return false;
		}

		var playerPosition = player.getMapPosition();
		if (playerPosition == null) {
			return false;
		}

		// Both positions must be at line distance 1.
		int distance = playerPosition.lineDistanceTo(entityPosition);
		if (distance != 1) {
			return false;
		}

		// Only allow abilities if at this point not on the same line on either the x-axis or the y-axis.
		if (entityPosition.x != playerPosition.x && entityPosition.y != playerPosition.y) {
			return true;
		}
		return false;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

}
