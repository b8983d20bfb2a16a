/*
 * Handles a left click on a repair-shop item once it is registered on the event bus through
 * subscribe(). It flips the button's selection flag, redraws the button so the change shows at
 * once, and then asks the owning shop pane to recompute its total, which reads the new flag.
 */
package dot.gui.repairshop.interaction;

import dot.GameContextService;
import dot.gui.repairshop.RepairItemButton;
import dot.gui.repairshop.RepairShopPane;
import dot.gui.repairshop.events.RepairShopLeftClickItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RepairShopLeftClickItem implements IConsumes<RepairShopLeftClickItemEvent>, ISubscribes {
		
	private static final long serialVersionUID = -402410702730650967L;
	private final GameContextService service;
	private final RepairShopPane shopPane;

	public RepairShopLeftClickItem(RepairShopPane shopPane, GameContextService service) {
		this.service = service;
		this.shopPane = shopPane;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(RepairShopLeftClickItemEvent.class, this);
	}

	/**
	 * Toggles the clicked item's selection and updates the shop total.
	 */
	@Override
	public void consumeEvent(RepairShopLeftClickItemEvent event) {
		RepairItemButton item = event.item;

		item.isSelected = !item.isSelected;
		item.redraw();
		
		// This runs after the flag is flipped, so the total already counts or drops the clicked
		// item.
		shopPane.recalculateTotal();
	}
}
