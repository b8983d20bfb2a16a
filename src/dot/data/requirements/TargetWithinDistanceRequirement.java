/*
 * Passes when the closest visible enemy resolves through EntityManager and its line distance from
 * the entity is at most maxDistance. A missing or unresolved target fails without a message, and
 * the tooltip states the limit.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.EntityManager;
import dot.engine.component.Entity;

import dalrovel.map.MapPosition;

public class TargetWithinDistanceRequirement extends Requirement {

	private static final long serialVersionUID = -3699920785310545827L;
	/**
	 * Inclusive upper bound in tiles, compared against the distance from
	 * MapPosition.lineDistanceTo.
	 */
	public final double maxDistance;
	
	public TargetWithinDistanceRequirement(double maxDistance) {
		super("TargetWithinDistance");
		this.maxDistance = maxDistance;
	}

	@Override
	public String getTooltipText() {
		return "Target within " + maxDistance + " tiles";
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		int targetId = entity.lineOfSightComponent.closestVisibleEnemyId;
		if(targetId <= 0){
			return false;
		}
		
		Entity target = EntityManager.instance.getEntity(targetId);
		if(target == null){
			return false;
		}
		
		MapPosition myPosition = entity.getMapPosition();
		MapPosition targetPosition = target.getMapPosition();
		
		// The distance is an int compared with a double bound, so maxDistance 2.5 admits distances
		// 0, 1 and 2.
		int distance = myPosition.lineDistanceTo(targetPosition.x, targetPosition.y);
		return distance <= maxDistance;
	}
}
