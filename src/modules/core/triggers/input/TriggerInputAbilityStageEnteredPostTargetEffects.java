/*
 * Fires its active trigger each time an AbilityStageEnteredPostTargetEffectsEvent is published,
 * with no filtering. create returns a fresh instance and ignores params. subscribe and unsubscribe
 * register and remove this object on the EventBus for that event class, so consumeEvent only runs
 * between those two calls.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import modules.core.events.AbilityStageEnteredPostTargetEffectsEvent;

public class TriggerInputAbilityStageEnteredPostTargetEffects extends TriggerInput
        implements IConsumes<AbilityStageEnteredPostTargetEffectsEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "AbilityStageEnteredPostTargetEffects";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputAbilityStageEnteredPostTargetEffects trigger = new TriggerInputAbilityStageEnteredPostTargetEffects();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(AbilityStageEnteredPostTargetEffectsEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(AbilityStageEnteredPostTargetEffectsEvent.class, this);
    }

    @Override
    public void consumeEvent(AbilityStageEnteredPostTargetEffectsEvent event) {
        // The event's contents are not read. The trigger runs against the static service locator.
        GameContextService service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
