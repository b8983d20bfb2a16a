/*
 * Teaches the player one random enchantment of a type named in params and plays the "enchant"
 * sound. It always reports success.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.enchantments.EnchantmentType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class LearnEnchantment implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("LearnEnchantment", this);
    }

    @Override
    public boolean execute(GameContextService contextService, Entity source, Params params) {
        var enchantingService = contextService.enchantingService;
        var soundService = contextService.soundService;

        var typeStr = params.getStr("type", "standard");
        var type = EnchantmentType.fromString(typeStr);
        // When fromString yields null for the given string, the type falls back to Standard
        // instead of failing, so an unrecognised type behaves like the default "standard".
        if (type == null) type = EnchantmentType.Standard;

        enchantingService.learnRandomEnchantment(type);

        soundService.playSound("enchant");

        return true;
    }

    @Override
    public String getDescription(GameContextService contextService, Params params) {
        return JavaScanner.M("Learn a random enchantment");
    }
}
