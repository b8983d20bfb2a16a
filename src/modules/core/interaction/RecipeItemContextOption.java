/*
 * Adds a "Read" entry to an inventory item's context menu when the item is of type recipe,
 * skillScroll, enchanting_scroll or abilityScroll. Choosing that entry hides the menu and fires a
 * read-recipe event for the item.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.ItemUseExtender;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.gui.contextmenu.ContextMenuOption;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.core.events.PlayerInputReadRecipeEvent;

/** Handles the context menu for a player's inventory item. */
public class RecipeItemContextOption extends ItemUseExtender {

	private final GameContextService service;
	public RecipeItemContextOption(GameContextService service) {
		super("RecipeItemContextOption");
		this.service = service;
	}

	/**
	 * Options are appended to the caller's list in place; target is not used.
	 */
	@Override
	public void update(InventoryItem item, ArrayList<ContextMenuOption> options, Entity target) {
		// add commands to the menu
		ItemData itemData = item.itemStack.itemData;
		
		// add read command if the item is a readable item
		if(itemData.isType("recipe") || itemData.isType("skillScroll") || itemData.isType("enchanting_scroll") || itemData.isType("abilityScroll")) {
			// The command runs only when the entry is chosen, and it hides the context menu before
			// firing the event.
			ICommand command = () -> { 
				this.service.guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputReadRecipeEvent(item)); 
			};
			options.add(new ContextMenuOption(LocalizableText.T("Read"), command));
		}
	}
}
