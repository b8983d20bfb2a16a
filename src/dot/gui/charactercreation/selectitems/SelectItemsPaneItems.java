/*
 * Scrollable item-stack list for character creation, built over the given items with the parent's
 * true option. It assigns ItemStack's sort map and then refreshes, so the sort map is in place
 * before the first refresh runs.
 */
package dot.gui.charactercreation.selectitems;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.ScrollableStackItems;
import dot.render.Redrawable;

import dalrovel.annotations.NotNull;

import java.util.ArrayList;

public class SelectItemsPaneItems
		extends ScrollableStackItems<ItemStack, ItemButton<ItemStack>>
		implements Redrawable {

	public SelectItemsPaneItems(@NotNull GameContextService service,
			@NotNull ArrayList<ItemStack> items, int x, int y, int width, int height) {
		super(service, items, x, y, width, height, true);
		sortMap = ItemStack.sortMap;
		refresh();
	}
}
