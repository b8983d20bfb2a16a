/*
 * Handles a left-click on an item by taking part of its stack out of the storage pane. After
 * subscribe registers the instance on the event bus, each consumeEvent reads the clicked button's
 * stack and asks ScrollableStackItems how many to move in the current game context. It then passes
 * the stack and that count to takeItem.
 */
package dot.gui.storage.interaction;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.storage.StoragePane;
import dot.gui.storage.events.StorageLeftClickStorageItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class StorageLeftClickStorageItem implements IConsumes<StorageLeftClickStorageItemEvent>, ISubscribes {

	private static final long serialVersionUID = -5713315056648365777L;
	private final GameContextService service;
	private final StoragePane storagePane;


	public StorageLeftClickStorageItem(StoragePane storagePane, GameContextService service) {
		this.service = service;
		this.storagePane = storagePane;
	}

	@Override
	public void subscribe() {
		// The constructor does not call this, so events of this type reach consumeEvent only after
		// it has run.
		EventBus.subscribe(StorageLeftClickStorageItemEvent.class, this);
	}

	@Override
	public void consumeEvent(StorageLeftClickStorageItemEvent event) {

		ItemStack itemStack = event.childItem.itemStack;

		// Determine how many to take from the stack.
		int amount = ScrollableStackItems.howManyToTakeFromStack(service, itemStack);

		storagePane.takeItem(itemStack, amount);
	}
}
