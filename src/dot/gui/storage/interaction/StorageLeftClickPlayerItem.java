/*
 * Handles a left-click on an item by storing part of its stack in the storage pane. After
 * subscribe registers the instance on the event bus, each consumeEvent reads the clicked button's
 * stack and asks ScrollableStackItems how many to move in the current game context. It then passes
 * the stack and that count to storeItem.
 */
package dot.gui.storage.interaction;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.storage.StoragePane;
import dot.gui.storage.events.StorageLeftClickPlayerItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class StorageLeftClickPlayerItem implements IConsumes<StorageLeftClickPlayerItemEvent>, ISubscribes {

	private static final long serialVersionUID = 8276347963422725405L;
	private final GameContextService service;
	private final StoragePane storagePane;


	public StorageLeftClickPlayerItem(StoragePane storagePane, GameContextService service) {
		this.service = service;
		this.storagePane = storagePane;
	}

	@Override
	public void subscribe() {
		// The constructor does not call this, so events of this type reach consumeEvent only after
		// it has run.
		EventBus.subscribe(StorageLeftClickPlayerItemEvent.class, this);
	}

	@Override
	public void consumeEvent(StorageLeftClickPlayerItemEvent event) {

		ItemStack itemStack = event.childItem.itemStack;

		// Determine how many to take from the stack.
		int amount = ScrollableStackItems.howManyToTakeFromStack(service, itemStack);

		storagePane.storeItem(itemStack, amount);
	}
}
