/*
 * Event object that carries the repair-shop item button that was left-clicked.
 */
package dot.gui.repairshop.events;

import dot.gui.repairshop.RepairItemButton;

public class RepairShopLeftClickItemEvent  {

	public final RepairItemButton item;
	
	public RepairShopLeftClickItemEvent(RepairItemButton item) {
		this.item = item;
	}
}
