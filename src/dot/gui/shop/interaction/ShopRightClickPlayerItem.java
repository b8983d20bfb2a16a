/*
 * Opens a context menu of quantity choices when a player-side shop item is right-clicked.
 * consumeEvent builds a fresh option list, fills it from one of two builders chosen by the stack's
 * isMoved flag, and hands it to showContextMenu. Moved stacks get "Return" choices that call
 * returnItemToShop; others get "Sell" choices that call sellItem. Every option first hides the
 * context menu, then acts on the shared ShopPane. subscribe must be called before the EventBus
 * delivers events.
 */
package dot.gui.shop.interaction;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.gui.GuiCreationService;
import dot.gui.contextmenu.ContextMenuOption;
import dot.gui.shop.ShopItem;
import dot.gui.shop.ShopPane;
import dot.gui.shop.events.ShopRightClickPlayerItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ShopRightClickPlayerItem implements IConsumes<ShopRightClickPlayerItemEvent>, ISubscribes {

	private static final long			serialVersionUID	= -7297324449962508214L;

	private final GameContextService	service;
	private final ShopPane				shopPane;

	public ShopRightClickPlayerItem(ShopPane shopPane, GameContextService service) {
		this.service = service;
		this.shopPane = shopPane;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(ShopRightClickPlayerItemEvent.class, this);
	}

	/**
	 * Appends return choices for a moved stack: a single "Return" for one item, otherwise fixed
	 * preset amounts, a half option for large stacks and "Return All".
	 */
	public void addReturnToShopOptions(ShopItem item, ArrayList<ContextMenuOption> options) {
		final GameContextService service = this.service;
		final ShopPane shopPane = this.shopPane;
		// The count is copied once, so each option acts on the amount the stack had when the menu
		// opened, not when the option is clicked.
		final int amount = item.amount;
		// A one-item stack gets only a plain "Return" with no number, and the early return skips
		// the preset, half and "All" options.
		if (amount == 1) {
			options.add(new ContextMenuOption(LocalizableText.T("Return"), () -> {
				service.guiCreationService.hideContextMenu();
				shopPane.returnItemToShop(item, 1);
			}));
			return;

		} else {
			String returnFormat = JavaScanner.M("Return %1$s",
					GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"5\".\nE.g. \"Return 5\".\n"));

			// Presets are ascending, so the first one above the stack size ends the loop. For
			// example, an amount of 12 yields 1, 5 and 10, and stops at 25. An amount of 0 yields
			// no presets and leaves only "Return All".
			for (final int returnAmount : new int[] { 1, 5, 10, 25, 100 }) {
				if (amount < returnAmount) {
					break;
				}
				LocalizableText text = LocalizableText.T(returnFormat, returnAmount);
				options.add(new ContextMenuOption(text, () -> {
					service.guiCreationService.hideContextMenu();
					shopPane.returnItemToShop(item, returnAmount);
				}));
			}

			// A half option appears only above 300 items. Math.round on amount / 2d rounds halves
			// up, so 305 gives 152.5, which becomes 153.
			if (amount > 300) {
				final int half = (int) Math.round(amount / 2d);
				LocalizableText text = LocalizableText.T("Return Half (%1$s)",
						GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"153\".\nE.g. \"Return Half (153)\".\n"), half);
				options.add(new ContextMenuOption(text, () -> {
					service.guiCreationService.hideContextMenu();
					shopPane.returnItemToShop(item, half);
				}));
			}

			// "Return All" is always added for multi-item stacks and moves the full snapshot
			// amount.
			options.add(new ContextMenuOption(LocalizableText.T("Return All"), () -> {
				service.guiCreationService.hideContextMenu();
				shopPane.returnItemToShop(item, amount);
			}));
		}
	}

	/**
	 * Builds the sell menu the same way as the return menu. The half and "All" options sit outside
	 * the else block, but the early return for one item still keeps them off a single-item menu.
	 */
	public void addSellOptions(ShopItem item, ArrayList<ContextMenuOption> options) {
		final GameContextService service = this.service;
		final ShopPane shopPane = this.shopPane;

		final int amount = item.amount;
		if (amount == 1) {
			options.add(new ContextMenuOption(LocalizableText.T("Sell"), () -> {
				service.guiCreationService.hideContextMenu();
				shopPane.sellItem(item, 1);
			}));
			return;

		} else {
			String sellFormat = JavaScanner.M("Sell %1$s",
					GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"5\".\nE.g. \"Sell 5\".\n"));
			// The loop stops at the first preset larger than the stack; for example, 30 items
			// yields Sell 1, 5, 10 and 25.
			for (final int sellAmount : new int[] { 1, 5, 10, 25, 100 }) {
				if (amount < sellAmount) {
					break;
				}
				LocalizableText text = LocalizableText.T(sellFormat, sellAmount);
				options.add(new ContextMenuOption(text, () -> {
					service.guiCreationService.hideContextMenu();
					shopPane.sellItem(item, sellAmount);
				}));
			}
		}

		// For stacks above 300, half is the rounded midpoint; 301 gives 150.5, which rounds to
		// 151.
		if (amount > 300) {
			final int half = (int) Math.round(amount / 2d);
			LocalizableText text = LocalizableText.T("Sell Half (%1$s)",
					GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"153\".\nE.g. \"Sell Half (153)\".\n"), half);
			options.add(new ContextMenuOption(text, () -> {
				service.guiCreationService.hideContextMenu();
				shopPane.sellItem(item, half);
			}));
		}

		// For every stack other than a single item, "Sell All" sells the amount captured when the
		// menu was built.
		options.add(new ContextMenuOption(LocalizableText.T("Sell All"), () -> {
			service.guiCreationService.hideContextMenu();
			shopPane.sellItem(item, amount);
		}));
	}

	@Override
	public void consumeEvent(ShopRightClickPlayerItemEvent event) {
		// Each right click builds a new option list, so no choices carry over from an earlier
		// menu.
		GuiCreationService guiCreationService = service.guiCreationService;
		ArrayList<ContextMenuOption> options = new ArrayList<>();

		ShopItem item = event.childItem.itemStack;
		// isMoved selects between undoing a prior move and offering a sale.
		if (item.isMoved) {
			addReturnToShopOptions(item, options);

		} else {
			addSellOptions(item, options);
		}

		guiCreationService.showContextMenu(options);
	}
}
