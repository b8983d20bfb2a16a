/*
 * Handles requests to hide a single status effect. After subscribe() registers the handler with
 * the EventBus, each PlayerInputHideStatusEffectEvent marks its effect as hidden in the user
 * interface and then makes the StatusEffectsDisplay rebuild. Events are only delivered once
 * subscribe() has been called.
 */
package dot.gui.statuseffects.interaction;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.gui.statuseffects.StatusEffectsDisplay;
import dot.gui.statuseffects.events.PlayerInputHideStatusEffectEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class HideStatusEffect implements IConsumes<PlayerInputHideStatusEffectEvent>, ISubscribes {
    private static final long serialVersionUID = -6539610891535998967L;

    private final GameContextService service;
    private final StatusEffectsDisplay statusEffectsDisplay;

    public HideStatusEffect(StatusEffectsDisplay statusEffectsDisplay, GameContextService service) {
        this.service = service;
        this.statusEffectsDisplay = statusEffectsDisplay;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputHideStatusEffectEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputHideStatusEffectEvent event) {
        ActiveStatusEffect activeStatusEffect = event.activeStatusEffect;
        // An event that carries no effect is dropped before anything changes, so the display is
        // not refreshed either.
        if (activeStatusEffect == null) {
            return;
        }

        activeStatusEffect.isUserInterfaceHidden = true;
        // The display is refreshed after the flag is set, so the rebuild reads the new value.
        statusEffectsDisplay.refresh();
    }
}
