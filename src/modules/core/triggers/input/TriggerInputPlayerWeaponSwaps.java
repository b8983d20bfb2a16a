/*
 * Fires the active trigger on every weapon-swap input event, with no filtering. create ignores
 * params and returns a new instance keyed "PlayerWeaponSwaps". That instance hears events only
 * between subscribe and unsubscribe on the event bus, and each event passes the global service
 * locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerInputWeaponSwapEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerWeaponSwaps extends TriggerInput implements IConsumes<PlayerInputWeaponSwapEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerWeaponSwaps";
    }

    @Override
    public TriggerInput create(Params params) {
        return new TriggerInputPlayerWeaponSwaps();
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputWeaponSwapEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerInputWeaponSwapEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputWeaponSwapEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
