/*
 * Replaces an entity's look with either a named animation or a left/right sprite, chosen from
 * params. It returns true in every case, even when it changes nothing.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class ChangeSprite implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("change_sprite", this);
    }
    
    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        var entityCreationService = service.entityCreationService;

        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        // Entities without a map behavior component are left unchanged.
        if(mapBehaviorComponent == null){
            return true;
        }

        // First, we try with an animation
        var animationKey = params.getStr("animationKey", null);
        // When animationKey is given it takes precedence, and the key param is ignored.
        if (animationKey != null) {
            entityCreationService.setAnimation(entity, animationKey);
            return true;
        }
        
        // Then, key is an left-right sprite.
        var key = params.getStr("key", null);
        if (key == null) {
            // Skip if no sprite specified
            return true;
        }

        // After switching to a sprite, any animationRenderComponent from an earlier animation is
        // dropped.
        entityCreationService.setLeftRightSprite(entity, key);
        entity.animationRenderComponent = null;
        return true;
    }
    
    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
