/*
 * Adds potion entries to an inventory item's context menu. Potions and unidentified potions get a
 * Drink option, which closes the menu and fires a consume-potion event. Identified potions also
 * get an Add to Hotbar option.
 */
package modules.skills.interaction.alchemy;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.ItemUseExtender;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.events.PlayerInputAddItemToHotBarEvent;
import dot.gui.contextmenu.ContextMenuOption;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

import modules.skills.events.PlayerInputConsumePotionEvent;

public class PotionContextOption extends ItemUseExtender
{
	private final GameContextService service;
	
	public PotionContextOption(GameContextService service)
	{
		super("PotionContextOption");
		
		this.service = service;
	}
	
	@Override
	public void update(InventoryItem item, ArrayList<ContextMenuOption> options, Entity target)
	{
		if (item.isType("potion") == false && item.isType("potion_unidentified") == false)
			return;
		
		ICommand command = () -> 
		{
			service.guiCreationService.hideContextMenu();
			// The event carries only the item, so its item data stays null.
			EventBus.fire(new PlayerInputConsumePotionEvent(item));
		};
		options.add(new ContextMenuOption(T("Drink"), command));
		
		// Unidentified potions stop here and are never offered for the hotbar.
		if (item.isType("potion") == false)
			return;
		
		ICommand hotbarCommand = () -> 
		{
			service.guiCreationService.hideContextMenu();
			EventBus.fire(new PlayerInputAddItemToHotBarEvent(item));
		};
		options.add(new ContextMenuOption(T("Add to Hotbar"), hotbarCommand));
	}
}
