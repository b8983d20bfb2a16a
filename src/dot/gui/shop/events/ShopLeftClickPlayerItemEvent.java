/*
 * Bus event carrying the player-side item button that was left-clicked.
 */
package dot.gui.shop.events;

import dot.gui.shop.ShopItemButton;

public class ShopLeftClickPlayerItemEvent {
	public final ShopItemButton childItem;
	
	public ShopLeftClickPlayerItemEvent(ShopItemButton childItem) {
		this.childItem = childItem;
	}
}
