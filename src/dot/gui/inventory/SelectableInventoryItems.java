/*
 * Lays out two inventory sections, equipped and unequipped, each under a localized header row,
 * reusing the parent's button builder and text-control list. The two lists are laid out in their
 * stored order; this refresh applies no filter or sort. checkNeedScrollbar can drop the scrollbar
 * and widen the entries when all rows fit.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;
import dot.gui.controls.textcontrol.TextControl;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class SelectableInventoryItems<Item_Button_T extends ItemButton<ItemStack>> extends ScrollableInventoryItems<Item_Button_T> implements Redrawable {

	//#region Private Data

	protected ArrayList<InventoryItem> equippedItems;
	protected ArrayList<InventoryItem> unequippedItems;

	//#endregion

	//#region Create

	public SelectableInventoryItems(@NotNull GameContextService service, int x, int y, int width, int height) {
		// No refresh runs here, because equippedItems and unequippedItems are still null at this
		// point and refresh reads them.
		super(service, x, y, width, height, false);
	}

	//#endregion

	//#region Shared

	protected void checkNeedScrollbar() {
		// Each non-empty section counts one header row plus its items. For example, 2 equipped and
		// 3 unequipped items give 7 rows, and 7*itemEntryHeight minus uiScaleHalfDown(1) is
		// compared with the pane height.
		int controlCount = 0;
		if (!equippedItems.isEmpty())
			controlCount += 1 + equippedItems.size();
		if (!unequippedItems.isEmpty())
			controlCount += 1 + unequippedItems.size();

		int requiredHeight = controlCount * this.itemEntryHeight - Utils.uiScaleHalfDown(1);
		if (requiredHeight <= shape.height) {
			// When everything fits, entries take the full pane width; otherwise nothing changes.
			// This only affects buttons created afterwards, since itemEntryWidth is read when a
			// button is made.
			this.scrollbarWidth = 0;
			this.itemEntryWidth = shape.width;
		}
	}

	@Override
	public void refresh() {
		class KeyboardSelectionFlag { boolean has = false; };
		KeyboardSelectionFlag hasKeyboardSelection = new KeyboardSelectionFlag();

		// Header text controls are removed along with the item buttons. The flag records whether a
		// removed button had keyboard focus, so navigation can resume after the rebuild.
		childItems.removeIf(
				childItem -> {
					if (childItem instanceof ItemButton<?> || childItem instanceof TextControl) {
						childItem.setVisible(false);
						if (childItem instanceof ItemButton<?> itemButton && itemButton.isKeyboardSelected())
							hasKeyboardSelection.has = true;
						return true;
					}
					return false;
				});

		itemButtons.clear();
		textControls.clear();

		int xAt = shape.x;
		int yAt = shape.y;

		// An empty section gets no header and takes no space.
		if (equippedItems.size() > 0) {
			TextControl text = new TextControl(xAt, yAt, LocalizableText.T("Equipped"));
			text.textFont = Utils.uiScale(DefinedFonts.Text17);
			text.setDrawOverride(true);
			childItems.add(text);
			textControls.add(text);

			// The header takes one row, and addItemButtons returns the y below the section, so the
			// next header starts there.
			yAt += itemEntryHeight;
			yAt = addItemButtons(equippedItems, xAt, yAt);
		}

		if (unequippedItems.size() > 0) {
			TextControl text = new TextControl(xAt, yAt, LocalizableText.T("Inventory"));
			text.textFont = Utils.uiScale(DefinedFonts.Text17);
			text.setDrawOverride(true);
			childItems.add(text);
			textControls.add(text);

			yAt += itemEntryHeight;
			yAt = addItemButtons(unequippedItems, xAt, yAt);
		}

		recalculateScroll();
		for (Item_Button_T itemButton : itemButtons)
			itemButton.refreshTooltip();
		if (hasKeyboardSelection.has)
			service.keyboardNavigationService.continueKeyboardNavigation(this);
	}

	//#endregion

}
