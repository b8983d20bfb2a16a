/*
 * Handles a use-item event from a quick item pane. It asks the item interaction service for the
 * menu options for the clicked item and target. It then runs the first option, unless the list is
 * empty or that option is a drop, and closes the pane.
 */
package dot.gui.quickitem;

import dot.GameContextService;
import dot.data.items.ItemInteractionService;
import dot.gui.contextmenu.ContextMenuOption;
import dot.gui.quickitem.events.QuickItemUseItemEvent;
import dot.items.IConsumes;

import java.util.ArrayList;

public class QuickItemInteraction {

	public static IConsumes<QuickItemUseItemEvent> itemSelected(QuickItemPane parent) {
		return event -> {
			GameContextService service = GameContextService.serviceLocator;
			ItemInteractionService itemInteractionService = service.itemInteractionService;
			ArrayList<ContextMenuOption> options = itemInteractionService.getInventoryMenuOptions(event.inventoryItem, event.target);
			
			if (options.isEmpty())
				return;
			
			// Select the "primary" option
			ContextMenuOption firstOption = options.get(0);
			String firstOptionText = firstOption.text.rootText().toLowerCase();
			
			// Do not drop (only for the menu)
			if (firstOptionText.startsWith("drop"))
				return;
			
			// Click "first"
			firstOption.command.execute();
			// The pane closes only after an option has run; in the empty and drop-first cases it
			// stays open.
			parent.close();
		};
	}

}
