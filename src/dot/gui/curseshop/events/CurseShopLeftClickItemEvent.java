/*
 * Holds the shop item button whose left click is being reported as an event.
 */
package dot.gui.curseshop.events;

import dot.gui.curseshop.CurseItemButton;

public class CurseShopLeftClickItemEvent {
    public final CurseItemButton item;

    public CurseShopLeftClickItemEvent(CurseItemButton item) {
        this.item = item;
    }
}
