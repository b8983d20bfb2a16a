/*
 * Shows every hidden status effect of the player again. After subscribe() registers the handler
 * with the EventBus, each PlayerInputShowHiddenStatusEffectsEvent clears the hidden flag on all of
 * the player entity's active effects. It then refreshes the StatusEffectsDisplay once. The player
 * is looked up in GameContextService when the event arrives, not when the handler is built.
 */
package dot.gui.statuseffects.interaction;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.gui.statuseffects.StatusEffectsDisplay;
import dot.gui.statuseffects.events.PlayerInputShowHiddenStatusEffectsEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class ShowHiddenStatusEffects implements IConsumes<PlayerInputShowHiddenStatusEffectsEvent>, ISubscribes {
    private static final long serialVersionUID = -7330496261294580153L;

    private final GameContextService service;
    private final StatusEffectsDisplay statusEffectsDisplay;

    public ShowHiddenStatusEffects(StatusEffectsDisplay statusEffectsDisplay, GameContextService service) {
        this.service = service;
        this.statusEffectsDisplay = statusEffectsDisplay;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputShowHiddenStatusEffectsEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputShowHiddenStatusEffectsEvent event) {
        Entity player = service.player;
        // This is the player status component's own list, and its entries are changed in place.
        // Nothing is added to it or removed from it.
        ArrayList<ActiveStatusEffect> playerEffects = player.statusEffectComponent.activeStatusEffects.statusEffects;
        for (ActiveStatusEffect effect : playerEffects) {
            if (effect.isUserInterfaceHidden) {
                effect.isUserInterfaceHidden = false;
            }
        }
        // A single refresh after the loop covers every effect, and it runs even when no effect was
        // hidden.
        statusEffectsDisplay.refresh();
    }
}
