/*
 * Applies the "reanimate" status effect to a living gremlin creature, or resets its turn count to
 * 4 if the creature already has it. execute screens the target through a chain of early returns.
 * It returns false for dead entities, features, entities that are not monsters, entities whose
 * alignment lacks "gremlin", entities with no status component, and ethereal or illusion entities.
 * Untargetable entities and a missing effect definition still return true but leave the entity
 * unchanged. create registers the factory under "gremlin_totem_reanimate", and getDescription
 * supplies a localized label.
 */
package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class GremlinTotemReanimate implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("gremlin_totem_reanimate", this);
    }


    public boolean execute(GameContextService service, Entity entity, Params params) {

        var statusEffectsService = service.statusEffectsService;

        if (entity.isDead()) return false;
        if (entity.isFeature()) return false;
        if (entity.alignmentComponent != null) {
            // Untargetable entities count as handled (true) but receive nothing, unlike the other
            // rejected cases, which return false.
            if (entity.alignmentComponent.untargetable) return true;
        }

        var creatureComponent = entity.monsterComponent;
        if (creatureComponent == null) return false;
        var monster = creatureComponent.monster;

        // This is a substring test, so any alignment string containing "gremlin" qualifies.
        if (!monster.alignment.contains("gremlin")) return false;


        var statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) return false;

        // cannot reanimate etherealized enemies
        {
            var ethereal = statusEffectsService.getFirstByKey(entity, "ethereal");
            if (ethereal != null) return false;
        }

        // cannot reanimate illusions
        {
            var illusion = statusEffectsService.getFirstByKey(entity, "illusion");
            if (illusion != null) return false;
        }


        // if already reanimated, reset the timer.
        {
            // The existing effect is found by scanning the component's own list by key, so at most
            // the first match is refreshed.
            var existing = statusEffectComponent.activeStatusEffects.statusEffects.stream()
                    .filter(x -> "reanimate".equals(x.key))
                    .findFirst()
                    .orElse(null);
            if (existing != null) {
                // The cast requires the stored "reanimate" effect to be a TurnActiveStatusEffect.
                var turnActiveStatusEffect = (TurnActiveStatusEffect) existing;
                // Resetting to 4 turns keeps a single copy instead of applying a second one.
                turnActiveStatusEffect.turns = 4;
                return true;
            }
        }

        var statusEffectDefinition = StatusEffectBank.instance.getSafe("reanimate");
        if (statusEffectDefinition == null) {
            Logger.information("Failed to find reanimate status effect");
            // A missing definition is only logged; the call still reports success.
            return true;
        }

        // The entity is passed as both source and target of the effect.
        service.statusEffectsService.applyEffects(entity, entity, statusEffectDefinition, false);

        return true;
    }

    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Gremlin Reanimate");
    }
}
