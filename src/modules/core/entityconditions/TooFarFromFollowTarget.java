/*
 * Decides whether an entity has drifted too far from the entity it follows by measuring from its
 * map position to the follow target's. Any missing piece (behavior component, follow target or
 * target position) makes the test false, so such entities never trigger it.
 */
package modules.core.entityconditions;

import dot.GameContextService;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

import dalrovel.map.MapPosition;

/**
 * Unlike MasterDistanceCondition, this uses distanceTo rather than lineDistanceTo. It also fires
 * at exactly the preferred distance, not only beyond it.
 */
public class TooFarFromFollowTarget implements EntityCondition {
	private static final long serialVersionUID = 1L;
	
	private final int preferredDistance;
	
	public TooFarFromFollowTarget(int preferredDistance) {
		this.preferredDistance = preferredDistance;
	}

	@Override
	public boolean test(Entity entity, GameContextService service) {
		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null) return false;
		
		Entity followTarget = mapBehaviorComponent.getFollowTarget();
		// Entities with nothing to follow never count as too far.
		if (followTarget == null) return false;
		
		MapPosition position = entity.getMapPosition();
		MapPosition masterPosition = followTarget.getMapPosition();
		if (masterPosition == null) return false;
		double distanceToMaster = position.distanceTo(masterPosition);
		// With preferredDistance 3, a distance of 3.0 returns true and 2.9 returns false.
		return distanceToMaster >= this.preferredDistance;
	}
}
