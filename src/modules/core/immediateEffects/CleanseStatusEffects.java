/*
 * Strips from an entity the status effects that are meant to be removable and removes each one
 * through the status effects service. It always returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import java.util.Objects;
import java.util.stream.Collectors;

import modules.core.statusEffects.EncumberedActiveStatusEffect;
import modules.core.statusEffects.HungryStatusEffect;
import modules.core.statusEffects.OverEncumberedActiveStatusEffect;
import modules.core.statusEffects.StarvingStatusEffect;
import modules.core.statusEffects.WeaponClumsinessActiveStatusEffect;

public class CleanseStatusEffects implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("CleanseStatusEffects", this);
    }
    
    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        // Assumes the entity has a status effect component.
        var statusEffectsService = service.statusEffectsService;
        // Keeps only effects that pass every filter. Wound-like effects, the "food" status type,
        // inventory- or enchantment-sourced effects, hidden effects and the encumbrance, hunger,
        // starvation and weapon clumsiness types are all kept on the entity.
        var statusEffects = entity.statusEffectComponent.activeStatusEffects.statusEffects.stream()
                .filter(Objects::nonNull)
                .filter(x -> x.statusType != null)
                .filter(x -> !x.isWoundLike())
                .filter(x -> !x.statusType.equals("food"))
                .filter(x -> !x.isInventorySource)
                .filter(x -> !x.isEnchantmentSource)
                .filter(x -> !x.shouldHide)
                .filter(x -> !(x instanceof OverEncumberedActiveStatusEffect))
                .filter(x -> !(x instanceof EncumberedActiveStatusEffect))
                .filter(x -> !(x instanceof HungryStatusEffect))
                .filter(x -> !(x instanceof StarvingStatusEffect))
                .filter(x -> !(x instanceof WeaponClumsinessActiveStatusEffect))
                .collect(Collectors.toList());

        // The candidates were first copied into a new list, so the remove calls do not run while
        // the stream is still iterating statusEffects.
        for (var statusEffect : statusEffects) {
            statusEffectsService.remove(entity, statusEffect);
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Remove all status effects");
    }
}
