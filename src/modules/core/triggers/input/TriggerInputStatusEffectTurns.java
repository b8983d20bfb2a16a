/*
 * Fires the active trigger at the end of a player turn based on how many turns the player's status
 * effect with the configured key has been active. create reads the key and two thresholds, turns
 * and lessthan, both defaulting to -1. consumeEvent uses turns when it is positive, otherwise
 * lessthan, never both, and does nothing when neither is positive. Both checks look up the
 * player's effects by key through the global service locator and read only the first result.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputStatusEffectTurns extends TriggerInput implements IConsumes<PlayerTurnCompleteEvent>, TriggerInputFactory {
    private String statusEffectKey;
    private int minimumTurns;
    private int lessThanTurns;

    @Override
    public String getKey() {
        return "StatusEffectTurns";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputStatusEffectTurns trigger = new TriggerInputStatusEffectTurns();
        trigger.statusEffectKey = params.getStr("key", null);
        trigger.minimumTurns = params.getInt("turns", -1);
        trigger.lessThanTurns = params.getInt("lessthan", -1);
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerTurnCompleteEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnCompleteEvent event) {
        var service = GameContextService.serviceLocator;


        // For example, turns=3 with lessthan=5 uses only the minimum check, so the trigger fires
        // once the effect has reached 3 turns.
        if (minimumTurns > 0) {
            if (this.minimumTurnsCheck()) {
                activeTrigger.execute(service);
            }
            return;
        }

        if (lessThanTurns > 0) {
            if (this.lessThenTurnsCheck()) {
                activeTrigger.execute(service);
            }
            return;
        }
    }

    /**
     * Passes when the effect is missing, has no turn count, or has fewer than lessThanTurns turns.
     * With lessthan=2, an effect at 1 turn passes and one at 2 does not.
     */
    private boolean lessThenTurnsCheck() {
        var service = GameContextService.serviceLocator;
        var statusEffects = service.statusEffectsService.getByKey(service.player, this.statusEffectKey);

        if (statusEffects == null) {
            return true;
        }

        if (statusEffects.isEmpty()) {
            return true;
        }

        var statusEffect = statusEffects.get(0);

        if (!(statusEffect instanceof TurnActiveStatusEffect)) {
            return true;
        }

        var turnActiveStatusEffect = (TurnActiveStatusEffect) statusEffect;

        if (turnActiveStatusEffect.turns >= lessThanTurns) {
            return false;
        }

        return true;
    }

    /**
     * The reverse of the check above: a missing effect, or one with no turn count, fails.
     * Otherwise the effect needs at least minimumTurns turns, so turns=3 passes at exactly 3.
     */
    private boolean minimumTurnsCheck() {
        var service = GameContextService.serviceLocator;
        var statusEffects = service.statusEffectsService.getByKey(service.player, this.statusEffectKey);

        if (statusEffects == null) {
            return false;
        }

        if (statusEffects.isEmpty()) {
            return false;
        }

        var statusEffect = statusEffects.get(0);

        if (!(statusEffect instanceof TurnActiveStatusEffect)) {
            return false;
        }

        var turnActiveStatusEffect = (TurnActiveStatusEffect) statusEffect;

        if (turnActiveStatusEffect.turns < minimumTurns) {
            return false;
        }

        return true;
    }
}
