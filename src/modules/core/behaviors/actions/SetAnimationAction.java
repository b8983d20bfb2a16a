/*
 * Simple action fixed to one animation key at construction. It asks the entity creation service to
 * set that animation on the owner, reporting Performed when the service accepts it and
 * NotPerformed when it returns false.
 */
package modules.core.behaviors.actions;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;

public class SetAnimationAction implements SimpleAction
{
    private static final long serialVersionUID = 4861449203241838482L;
    
    private final String animationKey;

    public SetAnimationAction(String animationKey)
    {
        this.animationKey = animationKey;
    }

    
    @Override
    public ActionResult execute(Entity owner, GameContextService gameContext)
    {
        EntityCreationService gameObjectService = gameContext.entityCreationService;

        boolean set = gameObjectService.setAnimation(owner, animationKey);
        if(!set) { return ActionResult.NotPerformed; }

        return ActionResult.Performed;
    }
}
