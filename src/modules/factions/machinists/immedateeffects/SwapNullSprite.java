/*
 * Switches a monster's sprite between its normal and "_overcharged" variants according to the
 * "isOvercharged" param, which is true when absent. The current draw key has "_left" removed
 * first, and the new key is passed to setLeftRightSprite. Entities without a monsterComponent, or
 * already in the requested state, are left as they are.
 */
package modules.factions.machinists.immedateeffects;

import dot.GameContextService;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class SwapNullSprite implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("swap_null_sprite",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        CreatureComponent creatureComponent = entity.monsterComponent;
        if(creatureComponent == null){
            return true;
        }
        final String overchargeSignifier = "_overcharged";

        // imageRenderComponent and its drawImage are read without checks, so any monster reaching
        // here must have a drawn image.
        String spriteKey = entity.imageRenderComponent.drawImage.key;
        // Remove the left-right key if it exists
        spriteKey = spriteKey.replaceAll("_left","");
        boolean isOvercharge = params.getBoolean("isOvercharged", true);
        // should be overcharged
        if(isOvercharge){
            // already overcharged
            if(spriteKey.contains(overchargeSignifier)){
                return true;
            }
            // set to overcharged
            String overchargeKey = spriteKey + overchargeSignifier;
            service.entityCreationService.setLeftRightSprite(entity,overchargeKey);
            return true;
        }

        // should not be overcharged
        // already not overcharged
        if(!spriteKey.contains(overchargeSignifier)){
            return true;
        }

        // remove overcharged
        String newKey = spriteKey.replaceAll(overchargeSignifier,"");
        service.entityCreationService.setLeftRightSprite(entity,newKey);
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
