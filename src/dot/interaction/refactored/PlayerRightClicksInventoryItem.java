/*
 * Shows a context menu when the player right-clicks an inventory item. The item interaction
 * service builds the options for that item and the player, and the GUI creation service displays
 * them.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.items.ItemInteractionService;
import dot.events.InventoryRightClickItemEvent;
import dot.gui.GuiCreationService;
import dot.gui.contextmenu.ContextMenuOption;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class PlayerRightClicksInventoryItem implements 
        IConsumes<InventoryRightClickItemEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = -6477722512951731058L;

    private final GameContextService service;
    
    public PlayerRightClicksInventoryItem(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(InventoryRightClickItemEvent.class, this);
    }

    @Override
    public void consumeEvent(InventoryRightClickItemEvent event)
    {
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        GuiCreationService guiCreationService = service.guiCreationService;

        // The option list is passed on unfiltered, unlike the left-click handler in
        // PlayerUsesInventoryItem, which runs only the first option.
        ArrayList<ContextMenuOption> options = itemInteractionService.getInventoryMenuOptions(event.item, service.player);

        guiCreationService.showContextMenu(options);
    }
}
