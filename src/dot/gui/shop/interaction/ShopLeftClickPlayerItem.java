/*
 * Turns a left click on a player-side shop item into a stock move of the quantity given by
 * ScrollableStackItems.howManyToTakeFromStack. A stack flagged isMoved is returned to the shop;
 * any other stack is sold. subscribe must register this handler with EventBus before consumeEvent
 * can receive ShopLeftClickPlayerItemEvent.
 */
package dot.gui.shop.interaction;

import dot.GameContextService;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.shop.ShopItem;
import dot.gui.shop.ShopPane;
import dot.gui.shop.events.ShopLeftClickPlayerItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class ShopLeftClickPlayerItem implements IConsumes<ShopLeftClickPlayerItemEvent>, ISubscribes {

	private static final long			serialVersionUID	= -8330572310346734825L;

	private final GameContextService	service;
	private final ShopPane				shopPane;

	public ShopLeftClickPlayerItem(ShopPane shopPane, GameContextService service) {
		this.service = service;
		this.shopPane = shopPane;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(ShopLeftClickPlayerItemEvent.class, this);
	}

	@Override
	public void consumeEvent(ShopLeftClickPlayerItemEvent event) {
		ShopItem itemStack = event.childItem.itemStack;
		int amount = ScrollableStackItems.howManyToTakeFromStack(service, itemStack);

		// The isMoved flag picks the direction, so clicking a stack already moved reverses that
		// move instead of selling it again.
		if (itemStack.isMoved)
			shopPane.returnItemToShop(itemStack, amount);
		else
			shopPane.sellItem(itemStack, amount);
	}

}
