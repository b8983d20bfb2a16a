/*
 * Shows the "dropping_items" tooltip the first time the player drops an item while the blinker
 * service allows it. subscribe skips registration if tutorials are off or the key is already
 * cleared; otherwise it listens for PlayerDroppedItemEvent.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.PlayerDroppedItemEvent;
import dot.gui.blinkers.BlinkerService;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialDroppingItems implements ISubscribes, IHasRequirements {

    private static final long serialVersionUID = 5778467997736268575L;
    private GameContextService service;
    private final String key = "dropping_items";

    public TutorialDroppingItems (GameContextService gameContextService) {
        this.service = gameContextService;
    }

    @Override
    public void subscribe() {
        var parent = this;

        if (GameSettings.disableTutorials) return;

        var blinkerService = service.blinkerService;
        if (blinkerService.clearedTooltips.contains(key)) {
            return;
        }

        EventBus.subscribe(PlayerDroppedItemEvent.class,
                new IConsumes<PlayerDroppedItemEvent>() {
            @Override
            public void consumeEvent(PlayerDroppedItemEvent event) {
                BlinkerService blinkerService = service.blinkerService;

                // A refusal here keeps the listener registered, so a later drop can still trigger
                // the tooltip.
                if (!blinkerService.canShowTooltip(key)) return;

                blinkerService.showTooltip(key);
                // Here this is the anonymous listener, so only this subscription is removed,
                // making the tooltip a one-time event.
                EventBus.unsubscribe(PlayerDroppedItemEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }
}
