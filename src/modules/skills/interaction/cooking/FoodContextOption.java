/*
 * Adds "Eat" and "Add to Hotbar" entries to an inventory item's context menu when the item can be
 * eaten. Each entry's command hides the context menu and then fires its input event on the
 * EventBus, so the actual eating or hotbar placement is handled by that event's subscribers.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.data.ItemUseExtender;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.events.PlayerInputAddItemToHotBarEvent;
import dot.gui.contextmenu.ContextMenuOption;
import dot.interaction.events.PlayerInputConsumeItemEvent;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class FoodContextOption extends ItemUseExtender {
	private final GameContextService service;

	public FoodContextOption(GameContextService service) {
		super("CookingContextOption");
		this.service = service;
	}

	@Override
	public void update(InventoryItem item, ArrayList<ContextMenuOption> options, Entity target) {
		// Items that fail the check get neither option, so inedible items get no hotbar entry from
		// here.
		boolean canEat = canEat(item, options, target);
		if(!canEat)
			return;

		ICommand eatCommand = () -> {
			service.guiCreationService.hideContextMenu();
			EventBus.fire(new PlayerInputConsumeItemEvent(item));
		};
		//i18n: context menu
		options.add(new ContextMenuOption(LocalizableText.T("Eat"), eatCommand));
		
		ICommand hotbarCommand = () -> {
			service.guiCreationService.hideContextMenu();
			EventBus.fire(new PlayerInputAddItemToHotBarEvent(item));
		};
		options.add(new ContextMenuOption(LocalizableText.T("Add to Hotbar"), hotbarCommand));
	}

	/**
	 * Food is always eatable; ingredients count only when their item data carries at least one
	 * status effect, and other types are not.
	 */
	private boolean canEat(InventoryItem item, ArrayList<ContextMenuOption> options, Entity target) {
		if(item.isFood())
			return true;
		if(item.isType("ingredients")) {
			var statusEffects = item.itemStack.itemData.statusEffects;
			// A null list and an empty list are both treated as having nothing to apply.
			if(statusEffects == null)
				return false;
			if(statusEffects.isEmpty())
				return false;

			return true;
		}

		return false;
	}
}
