/*
 * Shows the "inventory_full" tooltip the first time a weight change leaves the player's inventory
 * encumbered. subscribe registers a PlayerInventoryWeightChangedEvent listener unless tutorials
 * are disabled or the key is already cleared.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.items.events.PlayerInventoryWeightChangedEvent;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialInventoryFull implements ISubscribes, IHasRequirements {

    private static final long serialVersionUID = 3046997611082271012L;
    private GameContextService service;
    private final String key = "inventory_full";

    public TutorialInventoryFull(GameContextService gameContextService) {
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

        EventBus.subscribe(PlayerInventoryWeightChangedEvent.class,
                new IConsumes<PlayerInventoryWeightChangedEvent>() {
            @Override
            public void consumeEvent(PlayerInventoryWeightChangedEvent event) {
                // The inventory is read from GameContextService when the event fires, rather than
                // from the event.
                PlayerInventory inventory = service.playerInventory;
                // Weight changes that leave the inventory unencumbered keep the listener
                // registered.
                if (!inventory.isEncumbered()) return;

                // No canShowTooltip test comes before this, and the blinkerService was captured
                // from subscribe. After showing, the listener removes itself.
                blinkerService.showTooltip(key);
                EventBus.unsubscribe(PlayerInventoryWeightChangedEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }

}
