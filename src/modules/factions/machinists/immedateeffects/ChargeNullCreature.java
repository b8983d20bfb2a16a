/*
 * Overcharges a monster tagged "null". A target that already carries the "overcharged" status has
 * its remaining turns reset to 4; otherwise the "overcharged" definition is fetched from
 * StatusEffectBank and applied with the entity as both source and target. Dead entities, features,
 * non-monsters, monsters without the tag and entities lacking a status component make execute
 * return false. An untargetable target, a refresh, a missing definition or a fresh application
 * return true.
 */
package modules.factions.machinists.immedateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.StatusEffectDefinition;
import dot.data.monsters.Monster;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;

public class ChargeNullCreature implements ImmediateEffectFactory {


    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("charge_null_creature",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        if(entity.isDead()){
            return false;
        }
        if(entity.isFeature()){
            return false;
        }
        // Untargetable entities are skipped but still report true, unlike the false returned for
        // dead or feature entities.
        if(entity.alignmentComponent != null && entity.alignmentComponent.untargetable){
            return true;
        }

        CreatureComponent creatureComponent = entity.monsterComponent;
        if(creatureComponent == null){
            return false;
        }

        Monster monster = creatureComponent.monster;
        // only for null creatures
        if(!monster.tags.contains("null")){
            return false;
        }

        // Reset current overcharge until it runs out again
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if(statusEffectComponent == null){
            return false;
        }

        // Only the first active effect keyed "overcharged" is looked at, and the cast requires it
        // to be a TurnActiveStatusEffect. Setting turns to 4 restarts its countdown, and the early
        // return keeps applyEffects from adding a second copy.
        ActiveStatusEffect existing = statusEffectComponent.activeStatusEffects.statusEffects.stream()
          .filter(x -> "overcharged".equals(x.key)).findFirst().orElse(null);
        if(existing != null){
            // refresh overcharged length
            TurnActiveStatusEffect turnActiveStatusEffect = (TurnActiveStatusEffect)existing;
            turnActiveStatusEffect.turns = 4;
            return true;
        }

        // Overcharge the null creature
        StatusEffectDefinition statusEffectDefinition = StatusEffectBank.instance.getSafe("overcharged");
        if(statusEffectDefinition == null){
            Logger.information("Failed to find overcharged status effect");
            return true;
        }

        // Reaching here means no overcharged effect was present; the false flag is passed to
        // applyEffects as is.
        service.statusEffectsService.applyEffects(entity, entity, statusEffectDefinition,false);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
       return JavaScanner.M("Overcharge Null Creature");
    }
}
