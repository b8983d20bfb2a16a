/*
 * Shortens the cooldown of one of the player's unlocked abilities, chosen by the "key" param, by
 * "amount", which defaults to 1. An exact key match is tried first; a prefix match runs only if
 * none is found and "starts_with" is true. Either search takes the first hit in unlockedAbilities
 * order, and a miss logs a message and still returns true.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

public class ReduceCooldown implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ReduceCooldown", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        AbilityService abilityService = gameContext.abilityService;
        PlayerAbilities playerAbilities = gameContext.playerAbilities;

        String key = params.getStr("key");
        AbilityData matching = playerAbilities.unlockedAbilities.stream().filter(x -> StringUtils.isEqual(x.key, key)).findFirst().orElse(null);
        if (matching == null) {
            boolean startsWith = params.getBoolean("starts_with", false);
            if (startsWith) {
                // For example, key "fire" with starts_with true matches an unlocked "fireball"
                // only when no ability keyed exactly "fire" is unlocked.
                matching = playerAbilities.unlockedAbilities.stream().filter(x -> x.key.startsWith(key)).findFirst().orElse(null);
            }
        }
        if (matching == null) {
            Logger.information("Unable to reduce cooldown for ability " + key + ". Ability not found.");
            return true;
        }
        int amount = params.getInt("amount", 1);
        abilityService.reduceCoolDown(matching, amount);
        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
