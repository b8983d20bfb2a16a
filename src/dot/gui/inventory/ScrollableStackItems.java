/*
 * Shows a list of item stacks as a scrolling column of ItemButtons and acts as a keyboard
 * navigation group over those buttons. refresh is the central step: it drops the old buttons,
 * gathers the stacks (filtered, weight-refreshed and sorted), builds one button per stack at a
 * fixed row height, recomputes the scroll range and resumes keyboard navigation if a removed
 * button had focus. redraw and a changed setFilter both route into refresh. When there are no
 * buttons, the pane draws an optional localized message instead. The static helper works out from
 * the modifier keys how many items a click takes from a stack.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.controls.KeyboardNavigable;
import dot.controls.KeyboardNavigationGroup;
import dot.controls.KeyboardNavigationService;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.input.KeyHandler;
import dalrovel.input.MouseStatus;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ScrollableStackItems<Item_Stack_T extends ItemStack, Item_Button_T extends ItemButton<Item_Stack_T>> extends ScrollPane implements Redrawable, KeyboardNavigationGroup {

	//#region Private Data

	@NotNull
	protected final GameContextService service;
	@NotNull
	public final ArrayList<@NotNull Item_Stack_T> items;
	@NotNull
	public final ArrayList<@NotNull Item_Button_T> itemButtons = new ArrayList<>();
	protected ItemFilterCategory filter = ItemFilterCategory.All;
	protected String textIfEmpty = null;

	/**
	 * Defaults to the shared defaultSortTypes list, which sorts by type; sortMap stays null unless
	 * a subclass sets it.
	 */
	protected ArrayList<PlayerInventorySortType> sortTypes = ScrollableStackItems.defaultSortTypes;
	protected EnumMap<PlayerInventorySortType, Comparator<Item_Stack_T>> sortMap = null;
	public static final ArrayList<PlayerInventorySortType> defaultSortTypes = new ArrayList<>(List.of(PlayerInventorySortType.Type));

	protected int itemEntryWidth, itemEntryHeight;

	protected Function<Object, KeyboardNavigable.IdentityWrapper<Object>> keyboardIdentityWrapper = null;

	//#endregion

	//#region Static

	public static final int ITEM_ENTRY_HEIGHT = 27;
	public static final int CTRL_TAKE = 5;
	public static final int CTRL_SHIFT_TAKE = 25;

	/**
	 * Control picks a fixed batch (25 when also modified, otherwise 5), a modified press alone
	 * takes the whole stack, and a plain press takes 1. The result is capped at the stack size, so
	 * a stack of 3 with Control gives min(5, 3) = 3.
	 */
	public static int howManyToTakeFromStack(@NotNull GameContextService service, ItemStack itemStack) {
		KeyHandler keyHandler = service.keyHandler;
		MouseStatus mouseStatus = service.mouseStatus;

		boolean isModified = mouseStatus.isModified;
		boolean isControl = keyHandler.isPressed(KeyEvent.VK_CONTROL);
		int rawAmount;
		if (isControl) {
			if (isModified)
				rawAmount = CTRL_SHIFT_TAKE;
			else
				rawAmount = CTRL_TAKE;
		} else if (isModified)
			rawAmount = itemStack.amount;
		else
			rawAmount = 1;
		return Math.min(rawAmount, itemStack.amount);
	}

	//#endregion

	//#region Create

	public ScrollableStackItems(@NotNull GameContextService service, @NotNull ArrayList<Item_Stack_T> items, int x, int y, int width, int height, boolean doRearrange) {
		super(x, y, width, height, null, false);
		this.showScrollBarAlways = false;
		this.drawBorder = false;

		final ItemInteractionService itemInteractionService = service.itemInteractionService;

		this.service = service;
		this.items = items;

		// Entries leave room for the scrollbar plus a half-unit gap.
		itemEntryWidth = shape.width - scrollbarWidth - Utils.uiScaleHalfDown(1);
		itemEntryHeight = Utils.uiScale(ITEM_ENTRY_HEIGHT);
		// Buttons get an identity wrapper keyed on the concrete pane class.
		this.keyboardIdentityWrapper = KeyboardNavigable.IdentityWrapper.getWrapper(getClass());

		// Optional tidy-up of the given list before first use: identification is refreshed and the
		// stacks are condensed.
		if (doRearrange) {
			itemInteractionService.refreshItemIdentification(items);
			itemInteractionService.condenseStack(items);
		}
	}

	//#endregion

	//#region Shared Override

	@Override
	protected int getContentsHeight() {
		// The result is never less than 1, so an empty list still has a positive content height.
		int itemsHeight = itemEntryHeight * itemButtons.size() - Utils.uiScaleHalfDown(1);
		return Math.max(itemsHeight, 1);
	}

	protected void drawItemElements(Graphics2D g, int xOffset, int yOffset) {
		for (Item_Button_T itemButton : itemButtons)
			itemButton.overrideDraw(g, xOffset, yOffset);
	}

	@Override
	protected void _drawPaneContents(Graphics2D g, int xOffset, int yOffset) {
		// Buttons take priority. The empty message shows only when there are no buttons and
		// textIfEmpty is set, and its text is looked up through GameContextService.L.
		if (!itemButtons.isEmpty()) {
			drawItemElements(g, xOffset, yOffset);
			return;
		}
		if (this.textIfEmpty == null)
			return;
		g.setColor(DefinedColors.FadedText);
		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		GraphicsUtility.setRenderingTips(g);
		String textIfEmpty = GameContextService.L(this.textIfEmpty);
		g.drawString(textIfEmpty, shape.x - xOffset + Utils.uiScale(6), shape.y - yOffset + Utils.uiScale(20));
	}

	//#endregion

	//#region Shared

	public void setFilter(ItemFilterCategory filter) {
		// Setting the same filter again does not rebuild the list.
		if (this.filter != filter) {
			this.filter = filter;
			refresh();
		}
	}

	//#endregion

	//#region Refresh

	protected ArrayList<Item_Stack_T> gatherItems() {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		PlayerInventory playerInventory = service.playerInventory;

		// With the All filter this is the items field itself, so the sort below reorders that
		// list. With any other filter, a new filtered list is built and the field keeps its order.
		ArrayList<Item_Stack_T> items = this.items;
		if (filter != ItemFilterCategory.All)
			items = this.items.stream().filter(itemStack -> itemStack.itemData.itemType.filterCategory == filter).collect(Collectors.toCollection(ArrayList::new));

		// Read state, weight modifiers and weights are refreshed before sorting, so the sort sees
		// updated values.
		itemInteractionService.refreshItemRead(items);
		playerInventory.refreshWeightModifiers(items);
		items.forEach(ItemStack::recalculateWeight);

		PlayerInventorySortType.sortInPlace(items, sortTypes, sortMap);
		return items;
	}

	protected ItemButton<Item_Stack_T> createItemButton(int xAt, int yAt, Item_Stack_T itemStack, BufferedImage icon) {
		ItemButton<Item_Stack_T> itemButton = new ItemButton<>(xAt, yAt, itemEntryWidth, service, itemStack, null, icon, null, null);
		itemButton.keyboardIdentityWrapper = keyboardIdentityWrapper;
		return itemButton;
	}

	public void refresh() {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		KeyboardNavigationService keyboardNavigationService = service.keyboardNavigationService;

		// A local class gives the lambda below a mutable flag, since captured locals must be
		// effectively final.
		class KeyboardSelectionFlag { boolean has = false; };
		KeyboardSelectionFlag hasKeyboardSelection = new KeyboardSelectionFlag();

		// Only button children are hidden and removed; other children of the pane stay.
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

		ArrayList<Item_Stack_T> items = gatherItems();

		int xAt = shape.x;
		int yAt = shape.y;
		for (Item_Stack_T itemStack : items) {
			BufferedImage icon = itemInteractionService.getIconNoScaleSafe(itemStack);

			ItemButton<Item_Stack_T> itemButton = createItemButton(xAt, yAt, itemStack, icon);

			// Buttons are marked for override drawing, which matches drawItemElements painting
			// them through overrideDraw with the scroll offsets.
			itemButton.setDrawOverride(true);
			// Raw add: the created button is not statically an Item_Button_T
			((ArrayList) itemButtons).add(itemButton);
			childItems.add(itemButton);

			yAt += itemEntryHeight;
		}

		// The scroll range is recomputed after all buttons are added, because getContentsHeight
		// depends on their count. Tooltips are then refreshed so a tooltip under the pointer
		// matches the new button.
		recalculateScroll();
		for (Item_Button_T itemButton : itemButtons)
			itemButton.refreshTooltip();
		// Navigation resumes only if a removed button had keyboard focus.
		if (hasKeyboardSelection.has)
			keyboardNavigationService.continueKeyboardNavigation(this);
	}

	@Override
	public void redraw() { refresh(); }

	@NotNull
	@Override
	public List<@NotNull KeyboardNavigable> getKeyboardItems() {
		// A read-only view over the live list, so it reflects later refreshes.
		return Collections.unmodifiableList(itemButtons);
	}

	@Override
	public void keyboardNavigableHasBeenSelected(@NotNull KeyboardNavigable keyboardNavigable) {
		// Scrolls so that a button chosen by keyboard is visible.
		if (keyboardNavigable instanceof ItemButton<?> itemButton)
			ensureScrolledTo(itemButton);
	}

	//#endregion
}
