/*
 * Removes the item named in a PlayerInputRemoveAlternateItemEvent from the player's inventory by
 * passing it straight to removeAlternativeItem. Nothing here checks the item first, so any
 * handling of a null or unknown item is left to the inventory.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.interaction.events.PlayerInputRemoveAlternateItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerRemovesAlternateItem implements IConsumes<PlayerInputRemoveAlternateItemEvent>, ISubscribes{

	private static final long serialVersionUID = -1044203640532228014L;

	private GameContextService service;
	
	public PlayerRemovesAlternateItem(GameContextService service){
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputRemoveAlternateItemEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputRemoveAlternateItemEvent event) {
		var playerInventory = this.service.playerInventory;
		
		InventoryItem item = event.item;
		playerInventory.removeAlternativeItem(item);
	}

}
