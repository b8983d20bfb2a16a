/*
 * Scrollable row list inside the quick item panel that shows a fixed list of items instead of the
 * whole inventory. Rows are sorted in place with the player's sort settings. Left-clicking a row
 * fires a use-item event that carries the item and the target, and the owning panel handles it.
 */
package dot.gui.quickitem;

import static dalrovel.Utils.uiScaleHalfDown;
import static dalrovel.eventbus.EventBus.fire;

import dot.GameContextService;
import dot.controls.KeyboardNavigationGroup;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.ScrollableInventoryItems;
import dot.gui.quickitem.events.QuickItemUseItemEvent;
import dot.gui.sidepanes.inventory.InventoryPaneItems;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.annotations.NotNull;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class QuickItemPaneItems extends ScrollableInventoryItems<ItemButton<ItemStack>> implements Redrawable, KeyboardNavigationGroup {
	
	private final ArrayList<InventoryItem> items;
	private final Entity target;

	public QuickItemPaneItems(
			@NotNull GameContextService service,
			@NotNull ArrayList<InventoryItem> items, int x, int y, int width, int height, Entity target) {
		super(service, x, y, width, height, false);
		this.sortTypes = this.service.playerInventory.sortTypes;
		this.sortMap = ItemStack.sortMap;
		
		this.items = items;		
		this.target = target;
		
		// Override if no scrollbar is needed
		int requiredHeight = items.size() * itemEntryHeight - uiScaleHalfDown(1);

		if (requiredHeight <= shape.height) {
			// No scrollbar needed
			scrollbarWidth = 0;
			itemEntryWidth = shape.width;
		}
		
		refresh();
	}

	@Override
	protected ArrayList<InventoryItem> gatherInventoryItems() {
		PlayerInventory playerInventory = service.playerInventory;
		// Sorts the caller's list itself rather than a copy, so the owning QuickItemPane's list
		// ends up in the same order.
		PlayerInventorySortType.sortInPlace(items, playerInventory.sortTypes, InventoryPaneItems.sortMap);
		return items;
	}

	@Override
	protected ItemButton<ItemStack> createItemButton(int x, int y, InventoryItem item, BufferedImage icon) {
		ItemButton<ItemStack> itemButton = super.createItemButton(x, y, item, icon);
		
		// Make left click fire a use-item event
		itemButton.leftClickAction = () -> fire(new QuickItemUseItemEvent(item, target));
		
		return itemButton;
	}

}
