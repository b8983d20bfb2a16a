/*
 * Passes when the default entity's closest visible enemy is within "maxDistance" of it (default
 * 2.0). The enemy comes from the entity's line-of-sight component. An id of zero or below means no
 * enemy, and an id the entity manager cannot resolve also fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class TargetWithinDistance extends Condition {

    @Override
    public String getKey() {
        return "TargetWithinDistance";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        double maxDistance = params.getDouble("maxDistance", 2.0);
        
        int targetId = defaultEntity.lineOfSightComponent.closestVisibleEnemyId;

        if (targetId <= 0) {
            return false;
        }

        Entity target = EntityManager.instance.getEntity(targetId);

        if (target == null) {
            return false;
        }

        MapPosition myPosition = defaultEntity.getMapPosition();
        MapPosition targetPosition = target.getMapPosition();

        // The distance is an int compared against a double, so maxDistance 2.5 accepts the same
        // distances as 2.
        int distance = myPosition.lineDistanceTo(targetPosition.x, targetPosition.y);
        return distance <= maxDistance;
    }

}
