/*
 * Bus event carrying the shop-side item button that was right-clicked.
 */
package dot.gui.shop.events;

import dot.gui.shop.ShopItemButton;

public class ShopRightClickShopItemEvent {
	public final ShopItemButton childItem;
	
	public ShopRightClickShopItemEvent(ShopItemButton childItem) {
		this.childItem = childItem;
	}
}
