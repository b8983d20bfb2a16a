/*
 * Kills the entity the effect runs on by passing it to the placer service's killEntity with null
 * as the second argument, and always returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;

public class KillSelf implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("KillSelf", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        entityPlacerService.killEntity(entity, null);
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }
}
