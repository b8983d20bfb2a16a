/*
 * Bus event carrying the shop-side item button that was left-clicked.
 */
package dot.gui.shop.events;

import dot.gui.shop.ShopItemButton;

public class ShopLeftClickShopItemEvent {
	public final ShopItemButton childItem;
	
	public ShopLeftClickShopItemEvent(ShopItemButton childItem) {
		this.childItem = childItem;
	}
}
