/*
 * Toggles the selection of a curse shop item whenever a left-click event for it is published.
 * subscribe registers this handler with the event bus for that event class. consumeEvent then
 * flips the button's flag, redraws the button and has the shared shop pane recompute its total, so
 * the total always reflects the new state.
 */
package dot.gui.curseshop.interaction;

import dot.GameContextService;
import dot.gui.curseshop.CurseItemButton;
import dot.gui.curseshop.CurseShopPane;
import dot.gui.curseshop.events.CurseShopLeftClickItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

/**
 * Handles the selection state changes of CurseShopPane according to {@link CurseShopLeftClickItemEvent}.
 */
public class CurseShopLeftClickItem implements IConsumes<CurseShopLeftClickItemEvent>, ISubscribes {
    private static final long serialVersionUID = -2829570050310154956L;

    private final GameContextService service;
    private final CurseShopPane shopPane;

    public CurseShopLeftClickItem(CurseShopPane shopPane, GameContextService service) {
        this.service = service;
        this.shopPane = shopPane;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(CurseShopLeftClickItemEvent.class, this);
    }

    @Override
    public void consumeEvent(CurseShopLeftClickItemEvent event) {
            CurseItemButton item = event.item;
            // Each click flips the flag, so clicking the same item twice leaves it unselected
            // again.
            item.isSelected = !item.isSelected;
            item.redraw();
            // This runs after the toggle, so the total already includes or excludes this item.
            this.shopPane.recalculateTotal();
    }
}
