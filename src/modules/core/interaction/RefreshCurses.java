/*
 * Keeps curse status effects on the player in step with the inventory. Picking up an item or
 * having one cursed adds its curse, and removing or dropping an item takes its curse off. The
 * pickup and removal events reach the curse through item.itemStack, while the cursed and dropped
 * events read itemCurse straight off their item.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.events.InventoryItemRemovedEvent;
import dot.events.PlayerDroppedItemEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

import modules.core.events.PlayerItemCursedEvent;

public class RefreshCurses implements ISubscribes{

	private static final long serialVersionUID = -3673204607521497723L;
	private GameContextService service;
	public RefreshCurses(GameContextService service) {
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(ItemPickedUpEvent.class, (ItemPickedUpEvent event) -> {
			addCurse(event.item.itemStack.itemCurse);
		});
		
		EventBus.subscribe(PlayerItemCursedEvent.class, (PlayerItemCursedEvent event) -> {
			addCurse(event.item.itemCurse);
		});
		
		EventBus.subscribe(InventoryItemRemovedEvent.class, (InventoryItemRemovedEvent event) -> {
			removeCurse(event.item.itemStack.itemCurse);
		});
		
		EventBus.subscribe(PlayerDroppedItemEvent.class, (PlayerDroppedItemEvent event) -> {
			removeCurse(event.item.itemCurse);
		});
		
	}
	
	public void addCurse(ActiveStatusEffect curseEffect) {
		Entity player = this.service.player;
		StatusEffectsService statusEffectService = this.service.statusEffectsService;
		
		// A null curse means the item is not cursed, so nothing is added.
		if(curseEffect == null) return;
		statusEffectService.add(player, curseEffect);
		
	}
	
	public void removeCurse(ActiveStatusEffect curseEffect) {
		Entity player = this.service.player;
		StatusEffectsService statusEffectService = this.service.statusEffectsService;
		
		if(curseEffect == null) return;
		
		ArrayList<ActiveStatusEffect> playerStatusEffects = player.statusEffectComponent.activeStatusEffects.statusEffects;
			
		// Removal goes ahead only when the player's status effect list contains the curse (by
		// equals); a curse that was never applied is skipped rather than passed to remove.
		if(!playerStatusEffects.contains(curseEffect)) return;
		
		statusEffectService.remove(player, curseEffect);
	}

}
