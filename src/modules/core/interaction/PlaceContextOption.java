/*
 * Adds a Place entry to an item's context menu for placeable items, meaning those of type campsite
 * or the item nyris_seed. Choosing it hides the context menu and fires PlayerInputConsumeItemEvent
 * for that item.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.ItemUseExtender;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.gui.contextmenu.ContextMenuOption;
import dot.interaction.events.PlayerInputConsumeItemEvent;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class PlaceContextOption extends ItemUseExtender {

	private final GameContextService service;

	public PlaceContextOption(final GameContextService service) {
		super("PlaceContextOption");
		this.service = service;
	}

	@Override
	public void update(final InventoryItem item, final ArrayList<ContextMenuOption> options, final Entity target) {
		final boolean placeable = isPlaceable(item);
		if (!placeable) {
			return;
		}

		// The command captures the item and runs only when the option is chosen, not while the
		// menu is being built.
		final ICommand command = () -> {
			service.guiCreationService.hideContextMenu();

			EventBus.fire(new PlayerInputConsumeItemEvent(item));
		};

		final ContextMenuOption option = new ContextMenuOption(LocalizableText.T("Place"), command);
		options.add(option);
	}

	private boolean isPlaceable(final InventoryItem item) {
		if (item.isType("campsite")) {
			return true;
		}

		if (item.is("nyris_seed")) {
			return true;
		}

		return false;
	}

}
