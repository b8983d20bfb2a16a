/*
 * Handles the player's drink-potion input. After the general item-use checks, it rejects a missing
 * or empty stack and any second potion in the same turn. It then drinks through the identified or
 * unidentified path and ends the turn for the item's use time. The one-per-turn limit rests on the
 * PotionsDrunkThisTurn stat, whose base each helper raises by one when it counts a drink. Both
 * helpers apply effects through the item interaction and status effect services and fire a
 * consumed-item event.
 */
package modules.skills.interaction.alchemy;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemIdentifyInfo;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.Tuple;
import dalrovel.eventbus.EventBus;

import java.awt.Color;
import java.util.ArrayList;

import modules.skills.events.PlayerInputConsumePotionEvent;

public class PlayerConsumesPotion implements IConsumes<PlayerInputConsumePotionEvent>, ISubscribes
{
	private static final long serialVersionUID = -8263244497918240818L;
	private GameContextService service;
	/**
	 * Tint passed along with every potion's status effects.
	 */
	private static final Color potionEffectColor = new Color(8940373);
	
	public PlayerConsumesPotion(GameContextService service)
	{
		this.service = service;
	}
	
	@Override
	public void subscribe() 
	{
		EventBus.subscribe(PlayerInputConsumePotionEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputConsumePotionEvent event)
	{
		var itemInteractionService = service.itemInteractionService;
		var itemStatService = service.itemStatService;
		var notificationService = service.notificationService;
		var player = service.player;
		var playerStateService = service.playerStateService;
		
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		if (playerCanUseItem == false)
			return;
		
		InventoryItem item = event.item;
		// With no item but known item data, the player is told none of that potion remains; with
		// neither, the input is dropped silently.
		if (item == null)
		{
			var otherData = event.itemData;
			if (otherData != null)
			{
				String text = L(
					"No %1$s remaining", 
					__description__("%1$s is the name of the potion player would like to consume, e.g. \"Bone Broth\".\nE.g.: \"No Bone Broth remaining\".\n"), 
					otherData.nameText);
				notificationService.notifyInvalidAction(text);
			}
			
			return;
		}
		
		ItemStack itemStack = event.item.itemStack;
		ItemData itemData = itemStack.itemData;
		
		if (itemStack.amount == 0)
		{
			String text = L(
				"No %1$s remaining", 
				__description__("%1$s is the name of the potion player would like to consume, e.g. \"Bone Broth\".\nE.g.: \"No Bone Broth remaining\".\n"), 
				itemData.nameText);
			notificationService.notifyInvalidAction(text);
			
			return;
		}
		
		
		// Any positive count blocks drinking, so at most one potion is drunk per turn; the message
		// goes to both the log and the invalid-action notifier.
		double potionsDrunkThisTurn = player.statsComponent.getTotal("PotionsDrunkThisTurn");
		if (potionsDrunkThisTurn > 0)
		{
			String notification = L("Only 1 potion may be consumed per turn.");
			notificationService.addMessage(notification, NotificationType.InvalidAction);
			notificationService.notifyInvalidAction(notification);
			return;
		}
		
		if (itemStack.isIdentified == false)
		{
			unidentifiedPotion(itemStack);
		}
		else
		{
			identifiedPotion(itemStack);
			// The identified helper leaves the stat unchanged when it refuses, because that
			// potion's effect is already active, so no turn time is spent.
			if (player.statsComponent.getTotal("PotionsDrunkThisTurn") == potionsDrunkThisTurn)
				return;
		}
		
		// Uses the drunk item's own data, so an unidentified potion ends the turn by its own use
		// time. This also runs when the unidentified helper returned early without drinking.
		int timeLength = itemStatService.finalItemUseTime(itemData);
		if (timeLength > 0)
			playerStateService.endTurn(EndTurnReason.Standard, timeLength);
	}
	
	private void identifiedPotion(ItemStack itemStack)
	{
		var inventory = service.playerInventory;
		var itemInteractionService = service.itemInteractionService;
		var notificationService = service.notificationService;
		var player = service.player;
		var statusEffectsService = service.statusEffectsService;
		
		ItemData itemData = itemStack.itemData;
		ItemType itemType = itemData.itemType;
		
		// A potion whose status effect is still active cannot be drunk again; nothing is removed
		// or counted.
		if (statusEffectsService.statusEffectActive(itemData))
		{
			notificationService.addMessage(
				L("Only 1 %1$s can be active at a time.", itemData.nameText), 
				NotificationType.InvalidAction);
			return;
		}
		
		ArrayList<Tuple<String, Boolean>> effectResults = itemInteractionService.applyImmediateEffects(itemData, player);
		// One unit is removed by matching item data, after the immediate effects are applied, so
		// the fired event carries their results.
		inventory.removeItem(itemData, 1);
		EventBus.fire(new PlayerConsumedItemEvent(itemData, effectResults, player));
		
		statusEffectsService.applyItemEffects(player, itemStack, potionEffectColor);
		
		StatSet potionsDrunkStat = player.statsComponent.get("PotionsDrunkThisTurn");
		// Raising the base is what consumeEvent compares before and after to know a potion was
		// actually drunk.
		potionsDrunkStat.base += 1;
		
		String name = L(itemType.nameText);
		notificationService.addMessage(L("You drink the %1$s.", name.toLowerCase()), NotificationType.Standard);
	}
	
	private void unidentifiedPotion(ItemStack unidentifiedItem)
	{
		var inventory = service.playerInventory;
		var itemInteractionService = service.itemInteractionService;
		var notificationService = service.notificationService;
		var player = service.player;
		var statusEffectsService = service.statusEffectsService;
		
		// identifyItem holds the stack this potion really is; without it nothing is drunk, removed
		// or counted.
		ItemStack identifiedItem = unidentifiedItem.identifyItem;
		if (identifiedItem == null)
			return;
		
		StatSet potionsDrunkStat = player.statsComponent.get("PotionsDrunkThisTurn");
		// Counted before the active-effect check, so drinking an unidentified potion whose effect
		// is already active still uses up the turn's drink and the item.
		potionsDrunkStat.base += 1;
		
		ItemData identifiedItemData = identifiedItem.itemData;
		
		if (statusEffectsService.statusEffectActive(identifiedItemData))
		{
			notificationService.addMessage(
				L("You drink the unidentified potion. Nothing happens."), 
				NotificationType.Standard);
			inventory.removeItem(unidentifiedItem, 1, true);
			return;
		}
		
		ItemIdentifyInfo identifyInfo = identifiedItemData.identifyInfo;
		
		// A custom consume text replaces the generic message.
		if (identifyInfo.consumeText != null)
		{
			notificationService.addMessage(identifyInfo.consumeText, NotificationType.Standard);
		}
		else
		{
			notificationService.addMessage(
				L("You drink the unidentified potion."), 
				NotificationType.Standard);
		}
		
		// A custom consume effect replaces both the immediate effects and the status effects.
		// Otherwise both are applied as for an identified copy, using a one-item stack built from
		// the hidden data.
		if (identifyInfo.consumeEffect != null)
		{
			ArrayList<Tuple<String, Boolean>> effectResults = itemInteractionService.applyImmediateEffects(identifyInfo.consumeEffect, player);
			EventBus.fire(new PlayerConsumedItemEvent(identifiedItemData, effectResults, player));
		}
		else
		{
			ArrayList<Tuple<String, Boolean>> effectResults = itemInteractionService.applyImmediateEffects(identifiedItemData, player);
			EventBus.fire(new PlayerConsumedItemEvent(identifiedItemData, effectResults, player));
			
			ItemStack fakeStack = new ItemStack(identifiedItemData, 1);
			statusEffectsService.applyItemEffects(player, fakeStack, potionEffectColor);
		}
		
		// The unidentified stack itself loses one unit here and in the active-effect branch above.
		inventory.removeItem(unidentifiedItem, 1, true);
	}
}
