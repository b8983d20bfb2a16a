/*
 * Simple action that drops the owner's stored wander goal by setting it to null. Owners without a
 * map behavior component are left untouched, and either way the action reports Performed.
 */
package modules.core.behaviors.actions;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

public class ClearWanderGoalAction implements SimpleAction
{
    private static final long serialVersionUID = 1L;

    @Override
    public ActionResult execute(Entity owner, GameContextService gameContext)
    {
        MapBehaviorComponent mapBehaviorComponent = owner.mapBehaviorComponent;
        if(mapBehaviorComponent != null)
        {
            mapBehaviorComponent.wanderGoal = null;
        }

        return ActionResult.Performed;
    }
}
