/*
 * Shows a context menu for a right-clicked item, listing favorite actions followed by take
 * quantities. Once subscribe registers it, consumeEvent gathers favorite options from the item
 * interaction service and appends take options for the clicked stack. It then hands the list to
 * the GUI service for display. Each take action hides the menu and then asks the storage pane to
 * take a fixed count from that stack.
 */
package dot.gui.storage.interaction;

import dot.GameContextService;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.gui.GuiCreationService;
import dot.gui.contextmenu.ContextMenuOption;
import dot.gui.storage.StoragePane;
import dot.gui.storage.events.StorageRightClickStorageItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class StorageRightClickStorageItem implements IConsumes<StorageRightClickStorageItemEvent>, ISubscribes {

	private static final long serialVersionUID = 7526165550040353855L;
	private final GameContextService service;
	private final StoragePane storagePane;


	public StorageRightClickStorageItem(StoragePane storagePane, GameContextService service) {
		this.service = service;
		this.storagePane = storagePane;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(StorageRightClickStorageItemEvent.class, this);
	}

	/**
	 * Reads the stack's amount once, and every lambda captures the count it was built with, so the
	 * menu's counts stay fixed even if the stack changes while the menu is open.
	 */
	public void addTakeOptions(ItemStack item, ArrayList<ContextMenuOption> options) {
		// Local copies for use in the lambdas.
		final GameContextService service = this.service;
		final StoragePane storagePane = this.storagePane;

		int amount = item.amount;

		// A single item gets one plain Take option and skips the preset, Half and All options.
		if (amount == 1)
		{
			options.add(new ContextMenuOption(LocalizableText.T("Take"), () -> {
				service.guiCreationService.hideContextMenu();
				storagePane.takeItem(item, 1);
			}));
			return;
		}

		String format = JavaScanner.M("Take %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"5\".\nE.g. \"Take 5\".\n"));

		for (int i : new int[]{ 1, 5, 10, 25, 100 })
		{
			// Presets stop at the first one larger than the amount; for example, amount 12 yields
			// Take 1, 5 and 10, then Take All.
			if (amount < i)
			{break;}

			LocalizableText optionText = LocalizableText.T(format, i);

			options.add(new ContextMenuOption(optionText, () -> {
				service.guiCreationService.hideContextMenu();
				storagePane.takeItem(item, i);
			}));
		}
		if (amount > 300)
		{
			// Half is offered only above 300 and is rounded to the nearest whole number; for
			// example, amount 305 gives 152.5, which rounds to 153.
			int halfAmount = (int) Math.round((amount / 2.0));

			LocalizableText optionText = LocalizableText.T("Take Half (%1$s)", GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"153\".\nE.g. \"Take Half (153)\".\n"), halfAmount);

			options.add(new ContextMenuOption(optionText, () -> {
				service.guiCreationService.hideContextMenu();
				storagePane.takeItem(item, halfAmount);
			}));
		}

		// For any amount other than 1, Take All ends the list with the captured full amount; at
		// exactly 100 it repeats the last preset's count.
		options.add(new ContextMenuOption(LocalizableText.T("Take All"), () -> {
			service.guiCreationService.hideContextMenu();
			storagePane.takeItem(item, amount);
		}));

	}


	@Override
	public void consumeEvent(StorageRightClickStorageItemEvent event) {

		final GuiCreationService guiCreationService = service.guiCreationService;
		final ItemInteractionService itemInteractionService = service.itemInteractionService;

		ArrayList<ContextMenuOption> contextMenuOptions = new ArrayList<>();
		ItemStack itemStack = event.childItem.itemStack;

		// Favorite options are added before the take options, so they lead the list.
		itemInteractionService.addFavoriteOptions(itemStack, contextMenuOptions);
		addTakeOptions(itemStack, contextMenuOptions);

		guiCreationService.showContextMenu(contextMenuOptions);
	}
}
