/*
 * Builds the "RewardAbilityUnlock" effect, which marks an ability from the ability bank as
 * discovered for the player and fires a PlayerAbilityLearnedEvent. The "ability" param names the
 * ability and defaults to an empty string.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.events.PlayerAbilityLearnedEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class RewardAbilityUnlock implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RewardAbilityUnlock", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        String key = params.getStr("ability", "");

        var playerAbilityService = gameContext.playerAbilities;

        // An ability that is already unlocked or already discovered returns false before the bank
        // is consulted. As a result, neither the discovered list nor the event receives a
        // duplicate.
        if (playerAbilityService.isAbilityUnlocked(key)) {
            return false; // ability already unlocked
        }

        if (playerAbilityService.isAbilityDiscovered(key)) {
            return false;
        }

        AbilityData abilityData = AbilityBank.instance.getSafe(key);
        if (abilityData == null) {
            Logger.information("failed to find ability " + key);
            return false;
        }

        // The list is updated before the event fires, so listeners already see the ability as
        // discovered.
        playerAbilityService.discoveredAbilities.add(abilityData);

        EventBus.fire(new PlayerAbilityLearnedEvent(abilityData));

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        String key = params.getStr("ability", "");

        var ability = AbilityBank.instance.getSafe(key);

        // An unknown key yields a null description rather than any text.
        if (ability == null) {
            return null;
        } else {
            return "Discover " + ability.name + " ability";
        }
    }
}
