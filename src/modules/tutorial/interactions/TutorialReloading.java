/*
 * Shows the "reloading" tooltip once the player's inventory holds a crossbow, checked whenever the
 * inventory weight changes. subscribe registers a PlayerInventoryWeightChangedEvent listener
 * unless tutorials are off or the key is cleared.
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

public class TutorialReloading implements ISubscribes, IHasRequirements {


    private static final long serialVersionUID = 4571002938114467291L;
    private GameContextService service;
    private final String key = "reloading";

    public TutorialReloading(GameContextService gameContextService) {
        this.service = gameContextService;
    }

    @Override
    public void subscribe() {
        if (GameSettings.disableTutorials) return;

        var blinkerService = service.blinkerService;
        if (blinkerService.clearedTooltips.contains(key)) {
            return;
        }

        EventBus.subscribe(PlayerInventoryWeightChangedEvent.class,
                new IConsumes<PlayerInventoryWeightChangedEvent>() {

            @Override
            public void consumeEvent(PlayerInventoryWeightChangedEvent event) {
                // blinkerService is the local from subscribe, captured by the anonymous listener.
                if(!blinkerService.canShowTooltip(key)) return;
                PlayerInventory inventory = service.playerInventory;

                // Scans the inventory items on each weight change and stops at the first stack of
                // type "crossbow"; an empty inventory yields false.
                boolean ownsCrossbow = inventory.items.stream()
                        .anyMatch(x -> x.itemStack.isType("crossbow"));

                // Without a crossbow the listener stays registered for later weight changes. Once
                // the tooltip is shown, the listener unsubscribes itself.
                if (!ownsCrossbow) return;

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
