/*
 * Scrollable list of the loot pane's item stacks. Clicks on its buttons are turned into loot-pane
 * events on the EventBus instead of acting directly, so LootPaneInteraction's consumers decide
 * what a click does.
 */
package dot.gui.loot;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.loot.events.LootPaneLootItemRightClickedEvent;
import dot.gui.loot.events.LootPaneLootItemSelectedEvent;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class LootPaneItems extends ScrollableStackItems<ItemStack,ItemButton<ItemStack>> implements Redrawable{

	public LootPaneItems(@NotNull GameContextService serviceLocator, @NotNull ArrayList<ItemStack> items,
			int x, int y, int width, int height) {
		super(serviceLocator, items, x, y, width, height, true);

		// must define these fields
		sortTypes = this.service.playerInventory.sortTypes;
		sortMap = ItemStack.sortMap;
		
		// drop the scrollbar when all items fit
		int totalRequiredHeight = (items.size() * itemEntryHeight) - Utils.uiScaleHalfDown(1);
		if(totalRequiredHeight <= shape.height) {
			scrollbarWidth = 0;
			itemEntryWidth = shape.width;
		}
		refresh();
	}
	
	@Override
	protected ItemButton<ItemStack> createItemButton(int x, int y, ItemStack itemStack, BufferedImage icon) {
		ItemButton<ItemStack> toRet = super.createItemButton(x, y, itemStack, icon);
		
		toRet.leftClickAction = () -> {
			EventBus.fire(new LootPaneLootItemSelectedEvent(itemStack));
		}; 

		toRet.rightClickAction = () -> {
			EventBus.fire(new LootPaneLootItemRightClickedEvent(itemStack));
		};
		
		// A modified click behaves like a plain left click and also fires the selected event.
		toRet.modifiedClickAction = toRet.leftClickAction;		

		return toRet;
	}
	
}
