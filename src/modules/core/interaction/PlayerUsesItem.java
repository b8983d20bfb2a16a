/*
 * Handles a request to use an item action. It drops requests with a missing item, action or item
 * data, logging each case. Requests are also dropped when the item interaction service's checks
 * fail, or when the stack amount is exactly zero. Otherwise it runs the action's effects with the
 * player as target and fires a PlayerUsedItemEvent carrying the execution results. This method
 * neither lowers the stack amount nor ends the turn.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.events.PlayerInputUseItemEvent;
import dot.data.items.InventoryItem;
import dot.data.items.ItemAction;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.engine.component.Entity;
import dot.events.PlayerUsedItemEvent;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.immediateeffects.execution.ConditionalExecutionResult;
import dot.interaction.notification.NotificationService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

/** When the player uses an item. */
public class PlayerUsesItem implements IConsumes<PlayerInputUseItemEvent>, ISubscribes {

	private static final long serialVersionUID = 20250312;
	
	private GameContextService service;
	public PlayerUsesItem(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputUseItemEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerInputUseItemEvent event) {
		ItemInteractionService itemInteractionService = this.service.itemInteractionService;
		Entity player = this.service.player;
		NotificationService notificationService = this.service.notificationService;
		ImmediateEffectService immediateEffectService = this.service.immediateEffectService;
		
		final InventoryItem item = event.item;
		if (item == null) { Logger.information("Attempt to use non-existing item."); return; }
		
		final ItemAction itemAction = event.action;
		if (itemAction == null) { Logger.information("Attempt to use item with no action."); return; }

		final ItemData itemData = item.itemStack.itemData;
		if (itemData == null) { Logger.information("Attempt to use item with no item data."); return; }
		
		// do not generate an event if the player cannot use items
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		// Failing the shared checks returns before any effect runs and before any event fires, and
		// no message is added by this handler.
		if(!playerCanUseItem) { return; }
		
		// check if any of the item remains
		if (item.itemStack.amount == 0) { 
			// Only an amount of exactly zero is refused; any other amount goes on to run the
			// action's effects.
			notificationService.notifyInvalidAction(GameContextService.L("No %1$s remaining", item.itemStack.itemData.nameText)); 
			return; 
		}
		
		// execute conditionals
		ArrayList<ConditionalExecutionResult> results = immediateEffectService.executeConditionals(itemAction.effects, player);
		
		// fire event
		EventBus.fire(new PlayerUsedItemEvent(results));
	}

}
