/*
 * Entity condition that passes when an entity has strayed farther than a set line distance from
 * the entity it follows, read from its map behavior component. A missing behavior component,
 * follow target or target position each yield false.
 */
package modules.core.entityconditions;

import dot.GameContextService;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

import dalrovel.map.MapPosition;

public class MasterDistanceCondition implements EntityCondition {
	private static final long serialVersionUID = -4218415766053316379L;

	private final int distanceThreshold;

	public MasterDistanceCondition(int distanceThreshold) {
		this.distanceThreshold = distanceThreshold;
	}

	@Override
	public boolean test(Entity entity, GameContextService service) {
		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null) return false;
		
		Entity followTarget = mapBehaviorComponent.getFollowTarget();
		if (followTarget == null) return false;

		MapPosition myPosition = entity.getMapPosition();

		MapPosition masterPosition = followTarget.getMapPosition();
		if (masterPosition == null) return false;
		
		int distance = myPosition.lineDistanceTo(masterPosition);
		
		// Strictly greater: with a threshold of 5, a distance of 5 stays false and 6 turns true.
		return distance > this.distanceThreshold;
	}
}
