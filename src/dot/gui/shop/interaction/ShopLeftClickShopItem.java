/*
 * Turns a left click on a shop-side item into a stock move of the quantity given by
 * ScrollableStackItems.howManyToTakeFromStack. A stack flagged isMoved goes back to the player;
 * any other stack is bought. subscribe must register this handler with EventBus before
 * consumeEvent can receive ShopLeftClickShopItemEvent.
 */
package dot.gui.shop.interaction;

import dot.GameContextService;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.shop.ShopItem;
import dot.gui.shop.ShopPane;
import dot.gui.shop.events.ShopLeftClickShopItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class ShopLeftClickShopItem implements IConsumes<ShopLeftClickShopItemEvent>, ISubscribes {

	private static final long			serialVersionUID	= -7048455602027843837L;

	private final GameContextService	service;
	private final ShopPane				shopPane;

	public ShopLeftClickShopItem(ShopPane shopPane, GameContextService service) {
		this.service = service;
		this.shopPane = shopPane;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(ShopLeftClickShopItemEvent.class, this);
	}

	@Override
	public void consumeEvent(ShopLeftClickShopItemEvent event) {
		ShopItem itemStack = event.childItem.itemStack;
		int amount = ScrollableStackItems.howManyToTakeFromStack(service, itemStack);

		// A moved stack is undone with returnItemToPlayer rather than being bought a second time.
		if (itemStack.isMoved)
			shopPane.returnItemToPlayer(itemStack, amount);
		else
			shopPane.buyItem(itemStack, amount);
	}

}
