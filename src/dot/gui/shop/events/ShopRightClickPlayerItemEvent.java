/*
 * Bus event carrying the player-side item button that was right-clicked.
 */
package dot.gui.shop.events;

import dot.gui.shop.ShopItemButton;

public class ShopRightClickPlayerItemEvent {
	public final ShopItemButton childItem;
	
	public ShopRightClickPlayerItemEvent(ShopItemButton childItem) {
		this.childItem = childItem;
	}
}
