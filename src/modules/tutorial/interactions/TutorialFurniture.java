/*
 * Shows the "tutorial_furniture" tooltip the first time the player picks up an item of type
 * "furniture". subscribe registers an ItemPickedUpEvent listener unless tutorials are disabled or
 * the key is already cleared.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.data.items.InventoryItem;
import dot.interaction.events.ItemPickedUpEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialFurniture implements ISubscribes, IHasRequirements {

    private static final long serialVersionUID = -5764771326508771323L;
    private GameContextService service;
    private final String key = "tutorial_furniture";

    public TutorialFurniture(GameContextService gameContextService) {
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

        EventBus.subscribe(ItemPickedUpEvent.class,
                new IConsumes<ItemPickedUpEvent>() {
            @Override
            public void consumeEvent(ItemPickedUpEvent event) {
                InventoryItem item = event.item;
                // Pickups of any other item type return early and keep the listener registered.
                if (!item.isType("furniture")) return;

                // No canShowTooltip test is made here. The blinkerService used is the one read in
                // subscribe and captured by the listener, which then removes itself.
                blinkerService.showTooltip(key);
                EventBus.unsubscribe(ItemPickedUpEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }
}
