/*
 * Handles the player's request to read an item. Reading is allowed only if the general item-use
 * checks pass and the stack is a recipe, ability scroll, skill scroll or enchanting scroll. It
 * then applies the item's status effects and immediate effects to the player, and ends the turn
 * with the item's use time.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.interaction.playerstate.EndTurnReason;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.awt.Color;

import modules.core.events.PlayerInputReadRecipeEvent;

public class PlayerReadsRecipeItem implements IConsumes<PlayerInputReadRecipeEvent>, ISubscribes{

	private static final long serialVersionUID = 5039503501950495071L;
	
	private GameContextService service;
	
	public PlayerReadsRecipeItem(GameContextService service){
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputReadRecipeEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputReadRecipeEvent event) {
		var itemInteractionService = this.service.itemInteractionService;
		var itemStatService = this.service.itemStatService;
		var playerStateService = this.service.playerStateService;
		var statusEffectsService = this.service.statusEffectsService;
		Entity player = this.service.player;

		// If any use check fails, the read stops here before the item type is inspected or
		// anything is applied.
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		if (!playerCanUseItem) return;
		
		ItemStack item = event.item.itemStack;
		if (!item.isType("recipe") && !item.isType("abilityScroll") && !item.isType("skillScroll") && !item.isType("enchanting_scroll")) return;
		
		// Status effects are applied before the immediate effects, with the given color passed
		// along.
		statusEffectsService.applyItemEffects(player, item, new Color(0x886B55));
		
		ItemData itemType = item.itemData;
		
		itemInteractionService.applyImmediateEffects(itemType, player);
		
		//reading takes time and ends the turn
		int timeLength = itemStatService.finalItemUseTime(itemType);
		// Only a positive final use time ends the turn. An item with zero use time leaves the
		// player's turn open.
		if (timeLength > 0) playerStateService.endTurn(EndTurnReason.Standard, timeLength);
	}

}
