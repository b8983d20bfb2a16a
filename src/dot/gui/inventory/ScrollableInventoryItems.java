/*
 * Lists the player's unequipped inventory items in a scroll pane, one ItemButton per
 * InventoryItem, instead of the stack list the parent class works on. It hands the parent a shared
 * empty list and rebuilds its buttons from the player inventory on each refresh, applying the
 * current filter and the player's chosen sort order. getContentsHeight and drawItemElements also
 * cover a list of TextControls, so subclasses can mix header rows in with the buttons.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.controls.KeyboardNavigationService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.gui.controls.textcontrol.TextControl;
import dot.gui.sidepanes.inventory.InventoryPaneItems;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ScrollableInventoryItems<Item_Button_T extends ItemButton<ItemStack>> extends ScrollableStackItems<ItemStack, Item_Button_T> implements Redrawable {

	//#region Private Data

	protected final ArrayList<TextControl> textControls = new ArrayList<>();
	/**
	 * Shared by every instance as the parent's items list; the refresh in this class never reads
	 * it.
	 */
	protected static final ArrayList<ItemStack> dummyEmptyItems = new ArrayList<>();

	//#endregion

	//#region Create

	public ScrollableInventoryItems(@NotNull GameContextService service, int x, int y, int width, int height, boolean doRefresh) {
		super(service, dummyEmptyItems, x, y, width, height, false);
		// Pass false when a subclass still has to set its own fields before the first build.
		if (doRefresh)
			refresh();
	}

	//#endregion

	//#region Shared Override

	@Override
	protected int getContentsHeight() {
		int controlCount = itemButtons.size() + textControls.size();
		// Text rows count as entries too, and an empty list still reserves one entry's height. For
		// example, 3 buttons and 1 header give 4*itemEntryHeight minus uiScaleHalfDown(1).
		return itemEntryHeight * Math.max(controlCount,1) - Utils.uiScaleHalfDown(1);
	}

	@Override
	protected void drawItemElements(Graphics2D g, int xOffset, int yOffset) {
		for (Item_Button_T itemButton : itemButtons)
			itemButton.overrideDraw(g, xOffset, yOffset);
		for (TextControl textControl : textControls)
			textControl.overrideDraw(g, xOffset, yOffset);
	}

	//#endregion

	//#region Refresh

	protected ArrayList<InventoryItem> gatherInventoryItems() {
		PlayerInventory playerInventory = service.playerInventory;
		Stream<InventoryItem> itemStream = playerInventory.streamUnequippedItems(false);
		// The All filter skips the type test entirely.
		if (filter != ItemFilterCategory.All)
			itemStream = itemStream.filter(item -> item.itemStack.itemData.itemType.filterCategory == filter);
		// Sort keys come from the player inventory's saved sort types, resolved through
		// InventoryPaneItems.sortMap.
		Comparator<InventoryItem> comparator = PlayerInventorySortType.comparator(playerInventory.sortTypes, InventoryPaneItems.sortMap);
		return itemStream.sorted(comparator).collect(Collectors.toCollection(ArrayList::new));
	}

	protected ItemButton<ItemStack> createItemButton(int x, int y, InventoryItem item, BufferedImage icon) {
		ItemButton<ItemStack> itemButton = new ItemButton<>(x, y, itemEntryWidth, service, item.itemStack, item, icon, null, null);
		itemButton.keyboardIdentityWrapper = keyboardIdentityWrapper;
		return itemButton;
	}

	/**
	 * Stacks buttons downward from yAt, one itemEntryHeight apart, and registers each in
	 * itemButtons and as a child. Returns the y just past the last button so a caller can continue
	 * the layout; for example, 2 items placed from y=0 return 2*itemEntryHeight.
	 */
	protected int addItemButtons(ArrayList<InventoryItem> items, int xAt, int yAt) {
		ItemInteractionService itemInteractionService = service.itemInteractionService;

		for (InventoryItem item : items) {
			BufferedImage icon = itemInteractionService.getIconNoScaleSafe(item.itemStack);

			ItemButton<ItemStack> itemButton = createItemButton(xAt, yAt, item, icon);

			itemButton.setDrawOverride(true);
			// Raw add: the created button is not statically an Item_Button_T
			((ArrayList) itemButtons).add(itemButton);
			childItems.add(itemButton);

			yAt += itemEntryHeight;
		}

		return yAt;
	}

	@Override
	public void refresh() {
		// Unlike the parent, this refresh also clears textControls, while only ItemButton children
		// are removed from childItems.
		KeyboardNavigationService keyboardNavigationService = service.keyboardNavigationService;

		class KeyboardSelectionFlag { boolean has = false; };
		KeyboardSelectionFlag hasKeyboardSelection = new KeyboardSelectionFlag();

		childItems.removeIf(
				childItem -> {
					if (childItem instanceof ItemButton<?> itemButton) {
						childItem.setVisible(false);
						if (itemButton.isKeyboardSelected())
							hasKeyboardSelection.has = true;
						return true;
					}
					return false;
				});

		itemButtons.clear();
		textControls.clear();

		ArrayList<InventoryItem> items = gatherInventoryItems();

		int xAt = shape.x;
		int yAt = shape.y;
		addItemButtons(items, xAt, yAt);
		// The scroll range is recomputed only after the buttons exist, since getContentsHeight
		// counts them.
		recalculateScroll();

		for (Item_Button_T itemButton : itemButtons)
			itemButton.refreshTooltip();
		if (hasKeyboardSelection.has)
			keyboardNavigationService.continueKeyboardNavigation(this);
	}

	//#endregion

}
