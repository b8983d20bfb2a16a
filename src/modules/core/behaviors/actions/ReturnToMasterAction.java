/*
 * Moves an entity that has a follow target toward a wander goal chosen by
 * BehaviorUtil.selectWanderGoal from the entity's own position. The master's position is used only
 * to check that it exists. The goal is stored on the map behavior component and then pathed toward
 * with a bounded length. NotPerformed is returned only when a precondition fails or no first goal
 * is found.
 */
package modules.core.behaviors.actions;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.behavior.BehaviorUtil;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

import dalrovel.map.MapPosition;

public class ReturnToMasterAction implements SimpleAction
{
    private static final long serialVersionUID = -3180837962333573539L;

    @Override
    public ActionResult execute(Entity owner, GameContextService gameContext)
    {
        EntityMovementService movementService = gameContext.movementService;
        MapBehaviorComponent mapBehaviorComponent = owner.mapBehaviorComponent;
        if(mapBehaviorComponent == null) { return ActionResult.NotPerformed; }

        Entity followTarget = mapBehaviorComponent.getFollowTarget();
        if(followTarget == null) { return ActionResult.NotPerformed; }



        MapPosition myPosition = owner.getMapPosition();
        MapPosition masterPosition = followTarget.getMapPosition();

        if(masterPosition == null) { return ActionResult.NotPerformed; }

        MapPosition wanderGoal = BehaviorUtil.selectWanderGoal(gameContext, myPosition, owner);
        if(wanderGoal == null) {
            return ActionResult.NotPerformed;
        }
        mapBehaviorComponent.wanderGoal = wanderGoal;

        int distanceToWanderGoal = myPosition.lineDistanceTo(wanderGoal);
        // The path limit is twice the straight-line distance, but at least distance plus 4 and at
        // most 50. Distance 3 gives max(7, 6) = 7, distance 10 gives 20, and distance 30 gives 50.
        int maxPathDistance = Math.min(Math.max(distanceToWanderGoal + 4, distanceToWanderGoal * 2), 50);
        boolean success = movementService.tryFollowPath(gameContext.activeMap, owner, wanderGoal, false, maxPathDistance);
        // A failed path still reports Performed. Only the stored goal is replaced, and the old
        // goal stays when no new one is found.
        if(!success)
        {
            MapPosition newWanderGoal = BehaviorUtil.selectWanderGoal(gameContext, myPosition, owner);
            if(newWanderGoal != null)
            {
                mapBehaviorComponent.wanderGoal = newWanderGoal;
            }
        }

        return ActionResult.Performed;
    }
}
