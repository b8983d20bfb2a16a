/*
 * Handles a request to drop some amount of an inventory item onto the player's map tile.
 * consumeEvent rejects the request unless several conditions all hold: the player is waiting for
 * input, interaction is not disabled, no focus-mode window is open, the item is droppable and not
 * being studied, and the stack is not empty. It then clamps the amount, removes it from the
 * inventory, places a copy holding that amount in the world, and refreshes visible entities.
 * Finally it fires PlayerDroppedItemEvent and ends the turn.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerDroppedItemEvent;
import dot.interaction.events.PlayerInputDropItemEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.visibility.PlayerVisionService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.localization.LocalizableText;

public class PlayerDropsItem implements IConsumes<PlayerInputDropItemEvent>, ISubscribes {
	private static final long serialVersionUID = -8776621191808954019L;

	private GameContextService service;

	public PlayerDropsItem(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputDropItemEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputDropItemEvent event) {

		PlayerInventory inventory = this.service.playerInventory; 
		ItemInteractionService itemDropService = this.service.itemInteractionService;
		NotificationService notificationService = this.service.notificationService;
		Entity player = this.service.player;
		PlayerStateService playerStateService = this.service.playerStateService;
		PlayerVisionService playerVisionService = this.service.playerVisionService;

		//WAIT, state
		if (!playerStateService.inState(PlayerState.Waiting)) { 
			notificationService.addMessage(GameContextService.L("Items can only be dropped on your turn."),
					NotificationType.InvalidAction);
			return; 
		}
		
		StatsComponent statsComponent = player.statsComponent;
		
		//disabled entity
		if (statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) {
			// The message names what disabled interaction when a source text exists, and falls
			// back to a generic phrase otherwise.
			LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.InteractionDisabled);
			if(source == null) source = LocalizableText.T("interaction is disabled");
			String notification = GameContextService.L("Cannot drop items while %1$s.", source);
			notificationService.addMessage(notification, NotificationType.InvalidAction);
			return;
		}
		

		if(GuiManager.Instance.isFocusMode) {
			notificationService.notifyInvalidAction(GameContextService.L("Cannot drop items while window is open."));
			return;
		}
		
		
		
		
		// event.item is used without a null check, so the event must always carry an item.
		InventoryItem item = event.item;
		ItemStack itemStack = item.itemStack;
		ItemData itemData = itemStack.itemData;

		//non-droppable items
		if (itemData.cannotDrop) {
			notificationService.notifyInvalidAction(GameContextService.L("This item cannot be dropped."));
			return;
		}

		//cannot drop a book if it is being studied
		if(itemStack.studyAmount > 0) {
			notificationService.addMessage(GameContextService.L("Cannot drop book while you are studying it."),NotificationType.InvalidAction);
			return;
		}
		
		Boolean wasEquipped = item.isEquipped;

		if (itemStack.amount == 0) {
			notificationService.addMessage(GameContextService.L("Attempt to drop non-existing item."), NotificationType.InvalidAction);
			return;
		}
		
		int amount;
		// The request is clamped to what the stack holds. For example, asking for 5 from a stack
		// of 3 drops 3 and logs "(5/3)".
		if (itemStack.amount >= event.amount) {
			amount = event.amount;
		} else {
			amount = itemStack.amount;
			Logger.warning("Trying to drop more items than present (" + event.amount + "/" + itemStack.amount + ").");
		}

		//remove from player inventory
		if (itemStack.amount == 1) {
			inventory.removeItem(item, true);
		} 
		else {
			inventory.removeItem(itemData, amount, false, false, false);
		}

		
		//place in world
		ItemStack stack = itemStack.copy(amount);
		itemDropService.dropItem(player.getMapPosition(), stack);
		


		//update visible things 
		playerVisionService.refreshVisibleEntities();

		// The event carries the copy placed in the world, not the inventory's stack.
		EventBus.fire(new PlayerDroppedItemEvent(stack));
		// The drop ends the turn with no explicit time cost, unlike consuming an item.
		playerStateService.endTurn(EndTurnReason.Standard);
	}
}
