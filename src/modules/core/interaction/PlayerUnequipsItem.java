/*
 * Handles an unequip request from the player. It is refused with a message unless the player is in
 * the Waiting state and interaction is not disabled. Otherwise it unequips the event's item, runs
 * that item's conditional unequip effects against the player and then refreshes the player's
 * status-effect modifiers. The turn is not ended here.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.data.DefinedStatModifiers;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.events.PlayerInputUnequipItemEvent;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class PlayerUnequipsItem implements IConsumes<PlayerInputUnequipItemEvent>, ISubscribes {

	private static final long serialVersionUID = -6159229190510166995L;
	private GameContextService service;
	public PlayerUnequipsItem(GameContextService service) {
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputUnequipItemEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerInputUnequipItemEvent event) {
		
		ImmediateEffectService immediateEffectService = service.immediateEffectService;
		PlayerInventory inventory = service.playerInventory;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		PlayerStateService playerStateService = service.playerStateService;
		RefreshStatsService refreshStatsService = service.refreshStatsService;
		
		// only allowed on the player's turn
		if (!playerStateService.inState(PlayerState.Waiting)) {
			notificationService.addMessage(GameContextService.L("Items can only be unequipped on your turn."), NotificationType.InvalidAction);
			return;
		}
		
		StatsComponent statsComponent = player.statsComponent;
		final double interactionDisabled = statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled);
		if (interactionDisabled > 0) {
			LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.InteractionDisabled);
			// A disabling modifier may carry no source text, so a fallback phrase keeps the
			// message's %1$s filled.
			if (source == null) source = LocalizableText.T("interaction is disabled");
			notificationService.addMessage(GameContextService.L("Cannot unequip items while %1$s.",source), NotificationType.InvalidAction);
			return;
		}
		
		// The item comes straight from the event and is not null-checked before use.
		InventoryItem item = event.item;
		
		inventory.unequipItem(item, true);
		
		// trigger unequip effects...
		ItemData itemData = item.itemStack.itemData;
		// Items without equipInfo skip only the unequip effects; the modifier refresh after this
		// block still runs. The effects run after unequipItem, and the refresh comes last so that
		// it sees both the unequip and anything the effects changed.
		if (itemData.equipInfo != null) {
			immediateEffectService.executeConditionals(itemData.equipInfo.unequipEffects, player);
		}
		
		// forceRefresh stats
		refreshStatsService.refreshStatusEffectModifiers(player);
	}

}
