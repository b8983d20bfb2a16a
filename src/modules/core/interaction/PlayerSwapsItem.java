/*
 * Handles the weapon-swap input. The swap is refused with a notification unless the player is in
 * the Waiting state and has no InteractionDisabled total above zero. Otherwise the main hand is
 * swapped with the alternative, and the hotbar is optionally toggled. The handler then returns
 * without ending the turn if the incoming weapon has the instant-swap bonus, or ends the turn with
 * a tick cost cut by the player's swap speed reduction.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.events.PlayerInputWeaponSwapEvent;
import dot.interaction.abilities.HotbarService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class PlayerSwapsItem implements IConsumes<PlayerInputWeaponSwapEvent>, ISubscribes{ 

	private static final long serialVersionUID = -4798947278451111570L;
	private GameContextService service;
	public PlayerSwapsItem(GameContextService service) {
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputWeaponSwapEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputWeaponSwapEvent event) {
		NotificationService notificationService = this.service.notificationService;
		PlayerStateService stateService = this.service.playerStateService;
		PlayerInventory playerInventory = this.service.playerInventory;
		PlayerStateService playerStateService = this.service.playerStateService;
		HotbarService abilityBarService = this.service.hotbarService;
		Entity player = this.service.player;
		
		
		if (!stateService.inState(PlayerState.Waiting)) {
			notificationService.addMessage(GameContextService.L("You may only swap items on your turn."), NotificationType.InvalidAction);
			return;
		}
		
		if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) {
			LocalizableText source = player.statsComponent.getSourceText(DefinedStatModifiers.InteractionDisabled);
			notificationService.notifyInvalidAction(GameContextService.L("Cannot swap items, you are %1$s!", source));
			return;
		}
		
		// Is instant
		InventoryItem incomingItem = playerInventory.alternativeMainHand;
		// Captured before swap() so that the instant check, and the weapon name in the later
		// message, both use the item that sat in alternativeMainHand before the swap; an empty
		// alternative slot is never instant.
		boolean swapIsInstant = incomingItem != null && incomingItem.itemStack.hasWeaponBonusStat(DefinedStatModifiers.WeaponSwapIsInstant);
		
		playerInventory.swap();
		
		// hotbar swap
		if(GameSettings.hotbarAutoSwap) {
				// Only hotbars 0 and 1 are toggled between each other; any other active index is
				// left unchanged.
				if(abilityBarService.activeHotbar == 0) abilityBarService.setActiveAbilityBar(1);
				else if(abilityBarService.activeHotbar == 1) abilityBarService.setActiveAbilityBar(0);
		}
		
		// An instant swap returns here, so the player keeps the turn and no ticks are spent.
		if (swapIsInstant) {
			notificationService.addMessage(
					GameContextService.L("Swap is instant (%1$s)", GameContextService.LocalizationDescription.__description__("%1$s is the name of the weapon that was swapped to, e.g. \"Switchblade\".\n"), new Object[]{GameContextService.L(incomingItem.itemStack.itemData.nameText)}), NotificationType.Standard);
			return;
		}
		
		// Otherwise end turn
		int ticks = 100;
		
		// check weapon swap speed reduction!
		double reduce = player.statsComponent.getTotal(DefinedStatModifiers.WeaponSwapSpeedReduction);
		// The stat is a fraction taken off the base 100 ticks, for example 0.25 gives multiplier
		// 0.75 and round(75.0) = 75 ticks; zero or negative totals leave 100.
		if (reduce > 0) {
			double multiplier = 1.0 - reduce;
			ticks = (int)Math.round((double)ticks * multiplier);
		}
		// A reduction of 0.95 or more rounds below 10 (0.95 gives 5), so the floor keeps a swap
		// costing at least 10 ticks.
		if (ticks < 10) ticks = 10;
		if (ticks > 1000) ticks = 1000;
		
		playerStateService.endTurn(EndTurnReason.Standard, ticks);
	}

}
