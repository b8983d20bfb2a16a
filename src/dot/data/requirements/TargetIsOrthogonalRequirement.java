/*
 * Passes when the entity's closest visible enemy, looked up through EntityManager, sits
 * orthogonally to the entity as decided by MapPosition.orthogonalTo. A missing or unresolved
 * target fails, no message is posted, and the tooltip is null.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.AbilityData;
import dot.engine.EntityManager;
import dot.engine.component.Entity;

import dalrovel.map.MapPosition;

public class TargetIsOrthogonalRequirement extends Requirement {

	private static final long serialVersionUID = -3699920785310545827L;

	public TargetIsOrthogonalRequirement() {
		super("TargetIsOrthogonal");
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		int targetId = entity.lineOfSightComponent.closestVisibleEnemyId;
		// An id of zero or below means no visible enemy.
		if(targetId <= 0){
			return false;
		}
		
		Entity target = EntityManager.instance.getEntity(targetId);
		if(target == null){
			// The id can fail to resolve to an entity; in that case a warning is logged and the
			// check fails instead of dereferencing null.
			Logger.warning("TargetIsAdjacentRequirement: Target of not found");
			return false;
		}
		
		MapPosition myPosition = entity.getMapPosition();
		MapPosition targetPosition = target.getMapPosition();
		
		return myPosition.orthogonalTo(targetPosition.x, targetPosition.y);
	}
}
