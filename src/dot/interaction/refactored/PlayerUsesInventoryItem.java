/*
 * Handles a left click on an inventory item by running the first option the item interaction
 * service would put in its context menu, so the item's default action runs without a menu opening.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.items.ItemInteractionService;
import dot.engine.component.Entity;
import dot.events.InventoryLeftClickItemEvent;
import dot.gui.contextmenu.ContextMenuOption;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class PlayerUsesInventoryItem implements 
        IConsumes<InventoryLeftClickItemEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = 5940555975753843574L;

    private final GameContextService service;
    
    public PlayerUsesInventoryItem(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(InventoryLeftClickItemEvent.class, this);
    }

    @Override
    public void consumeEvent(InventoryLeftClickItemEvent event)
    {
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        Entity player = service.player;

        ArrayList<ContextMenuOption> options = itemInteractionService.getInventoryMenuOptions(event.item, player);

        // An item with no options does nothing on left click.
        if (options.isEmpty()) return;

        ContextMenuOption firstOption = options.get(0);

        // The root text is lower-cased before the check. If the first option starts with drop,
        // nothing runs, so a plain click does not drop the item when drop is its first action.
        String firstOptionText = firstOption.text.rootText().toLowerCase();
        if (firstOptionText.startsWith("drop")) return;

        firstOption.command.execute();
    }
}
