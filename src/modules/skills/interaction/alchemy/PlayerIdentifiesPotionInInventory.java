/*
 * Rescans the inventory for identifiable items whenever the player learns a recipe or an ability,
 * and reports any identification in the message log. Both handlers are bound as method references
 * in subscribe, so nothing is handled before it runs.
 */
package modules.skills.interaction.alchemy;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.interaction.notification.NotificationType;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerIdentifiesPotionInInventory implements ISubscribes
{
	private static final long serialVersionUID = 2119354742032456248L;
	
	private GameContextService service;
	
	public PlayerIdentifiesPotionInInventory(GameContextService service)
	{
		this.service = service;
	}
	
	@Override
	public void subscribe()
	{		
		EventBus.subscribe(PlayerRecipeLearnedEvent.class, this::consumeRecipeEvent);
		EventBus.subscribe(PlayerAbilityLearnedEvent.class, this::consumeAbilityEvent);
	}
	
	public void consumeAbilityEvent(PlayerAbilityLearnedEvent event)
	{
		if (event.ability == null)
			return;
		
		var itemInteractionService = service.itemInteractionService;
		
		// Any learned ability triggers the rescan and shows the message whenever something was
		// identified.
		boolean didIdentify = itemInteractionService.checkIdentifyInventoryItems();
		if (didIdentify)
		{
			service.notificationService.addMessage(
				L("You identify one or more potions in your inventory"), 
				NotificationType.Standard);
		}
	}
	
	public void consumeRecipeEvent(PlayerRecipeLearnedEvent event)
	{
		if (event.recipe == null)
			return;
		
		ItemData output = event.recipe.getOutputItem();
		if (output == null)
			return;
		
		var itemInteractionService = service.itemInteractionService;
		
		boolean didIdentify = itemInteractionService.checkIdentifyInventoryItems();
		// The rescan runs for every recipe with an output item. The message shows only when that
		// recipe makes a potion or poison, so identifications triggered by other recipes happen
		// silently.
		if (didIdentify && (output.isType("potion") || output.isType("poison")))
		{
			service.notificationService.addMessage(
				L("You identify one or more potions in your inventory"), 
				NotificationType.Standard);
		}
	}
}
