/*
 * Passes when the path finder can build a path from the default entity to its closest visible
 * enemy on the active map. The search goes no further than "searchDistance" (default 7). The enemy
 * comes from the line-of-sight component's id, and a non-positive or unresolvable id fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

public class ValidPathToTarget extends Condition {

    @Override
    public String getKey() {
        return "ValidPathToTarget";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        int searchDistance = params.getInt("searchDistance", 7);
        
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
        
        // The entity's map size is passed along with the search limit, and a null result is read
        // as no path.
        Path path = service.pathFinderService.createPathCustomDistance(service.activeMap, 
                myPosition, targetPosition, 
                defaultEntity.getMapSizeSafe(), searchDistance);

        return path != null;
    }

}
