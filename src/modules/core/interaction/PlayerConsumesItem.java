/*
 * Handles the player's request to use a consumable item on a target, which defaults to the player.
 * consumeEvent runs a chain of guards, each of which posts a message and returns. It then raises
 * the FoodsConsumedThisTurn stat, applies the item's status effects and immediate effects, and
 * decides success. On success it may keep the item through a conserve roll or else removes one,
 * fires PlayerConsumedItemEvent, and either ends the turn for the item's use time or runs a hunger
 * check for zero-time food. A failed use keeps the item but still spends its time.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.commands.PlayerHungryCheckCommand;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.events.PlayerInputConsumeItemEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;
import dot.items.ItemStatService;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.awt.Color;
import java.util.ArrayList;

public class PlayerConsumesItem implements IConsumes<PlayerInputConsumeItemEvent>, ISubscribes {
	private static final long serialVersionUID = 1797861659801769802L;

	private GameContextService service;

	public PlayerConsumesItem(GameContextService service) {
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputConsumeItemEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerInputConsumeItemEvent event) {
		
		ItemInteractionService itemInteractionService = this.service.itemInteractionService;
		ItemStatService itemStatService = this.service.itemStatService;
		NotificationService notificationService = this.service.notificationService;
		PlayerStateService playerStateService = this.service.playerStateService;
		StatusEffectsService statusEffectsService = this.service.statusEffectsService;

		Entity player = this.service.player;
		PlayerInventory playerInventory = this.service.playerInventory;
		
		// Every later step depends on this general check passing; a false result stops here
		// without posting a message of its own.
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		if(!playerCanUseItem) return;
		
		Entity target = event.target;

		// A null target means the item is used on the player.
		if (target == null) {
			target = player;
		}

		InventoryItem item = event.item;
		// With no inventory item left, the event may still carry the item data so the message can
		// name what ran out; if both are null the request is dropped silently.
		if(item == null) {
			ItemData otherData = event.itemData;
			if(otherData != null) {
				notificationService.notifyInvalidAction(GameContextService.L("No %1$s remaining", otherData.nameText));
			}
			return;
		}
		
		ItemStack itemStack = item.itemStack;
		ItemData itemData = itemStack.itemData;
		
		if (itemStack.amount == 0) {
			notificationService.notifyInvalidAction(GameContextService.L("No %1$s remaining", itemData.nameText));
			return;
		}
		
	
		StatsComponent playerStatsComponent = player.statsComponent;
		
		//only 1 food may be consumed per turn
		boolean isFood = item.isFood();
		if (isFood) {			
			double foodsConsumedThisTurn = playerStatsComponent.getTotal("FoodsConsumedThisTurn");
			if (foodsConsumedThisTurn > 0) {
				String notification = GameContextService.L("Only 1 food may be consumed per turn.");
				notificationService.addMessage(notification,NotificationType.InvalidAction);
				notificationService.notifyInvalidAction(notification);
				return;
			}

			// Food is also capped by active food status effects: two or more blocks a third.
			if(hasMaxFood()) {
				String notification = GameContextService.L("Maximum of 2 active food is allowed at a time.");
				notificationService.addMessage(notification,NotificationType.InvalidAction);
				notificationService.notifyInvalidAction(notification);
				return;
			}
		}
		
		
		//poison requires an active weapon
		if (item.isType("poison")) {
			// Poison needs a main-hand weapon, and a weapon that already carries poison cannot
			// take a second coat.
			InventoryItem weapon = playerInventory.getEquipment(EquipType.MainHand);
			if (weapon == null) {
				String notification = GameContextService.L("You must have a weapon equipped to use poison.");
				notificationService.addMessage(notification,NotificationType.InvalidAction);
				return;
			}
			else if(player.statsComponent.hasPoison()) {
				String notification = GameContextService.L("Your weapon already has poison applied.");
				notificationService.addMessage(notification,NotificationType.InvalidAction);
				return;
			}
		}

		//only 1 status effect item can be active at a time
		ArrayList<StatusEffectDefinition> statusEffects = itemData.statusEffects;
		// Food is exempt here because the two-active-food cap above already limits it; other items
		// with status effects are blocked while their own effect is still active.
		if (statusEffects != null && !isFood && statusEffects.size() > 0) {
			if(statusEffectsService.statusEffectActive(itemData)) {
				String notification = GameContextService.L("Only 1 %1$s can be active at a time.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Forest Tea\"."),
						itemData.nameText);
				notificationService.addMessage(notification, NotificationType.InvalidAction);
				return;
			}
		}
		
		
		// The stat is raised for every item that reaches this point, food or not, and the food
		// guard reads it on later uses in the same turn.
		StatSet foodsConsumedStat = player.statsComponent.get("FoodsConsumedThisTurn");
		foodsConsumedStat.base++;
		
		int timeCost = 0;		
		// Furniture costs no time; every other item uses the stat-adjusted use time for its data.
		if(item.isType("furniture")) {
			timeCost = 0;	
		}
		else {
			timeCost = itemStatService.finalItemUseTime(itemData);	
		}
		
		// Both kinds of effects are applied before success is judged, so the immediate effects
		// have already run even when the result is a failure.
		boolean didApplyStatusEffect = statusEffectsService.applyItemEffects(target, itemStack,  new Color(0x886b55));
		ArrayList<Tuple<String, Boolean>> effectResults = itemInteractionService.applyImmediateEffects(itemData, target);
		
		// Status effects applying is enough on its own. Otherwise, for example, a non-medicine
		// item whose immediate results all carry false is a failure.
		boolean consumeWasSuccess = didApplyStatusEffect || consumeWasSuccess(item, effectResults);

		//nothing took effect: the time is still spent, but the item is kept
		if (!consumeWasSuccess) {
			// The use time is spent even though nothing took effect; a zero-cost failure leaves
			// the turn open.
			if (timeCost > 0) {
				playerStateService.endTurn(EndTurnReason.Standard, timeCost);
			}
			
			return;
		}
		
		//==== use was a SUCCESS ====
		
		if (item.isType("poison")) {
			notificationService.addMessage(GameContextService.L("You apply the %1$s to your weapon.",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the item in lowercase, e.g. \"rogue's toxin\".\n"),
					itemData.nameText.toLowerCase()), NotificationType.Standard);
		}
		
		// The roll is made once, and its result drives both the message and whether the item is
		// removed.
		boolean isItemConserved = isItemConserved(item);
		
		if(isItemConserved) {
			if(item.isType("medicine")) {
				notificationService.addMessage(GameContextService.L("Through careful tending, you manage to conserve your %1$s.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the item in lowercase, e.g. \"bandage\".\n"),
						itemData.nameText.toLowerCase()), NotificationType.Standard);
			}else {
				notificationService.addMessage(GameContextService.L("You manage to conserve your %1$s.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the item in lowercase."),
						itemData.nameText.toLowerCase()), NotificationType.Standard);
			}
		}
		
		
		// remove from inventory
		if (!isItemConserved) {
			// Exactly one unit is removed, matched by item data rather than by this inventory
			// entry.
			this.service.playerInventory.removeItem(itemData, 1 );
		}


		EventBus.fire(new PlayerConsumedItemEvent(itemData, effectResults, target));

		// A timed use ends the turn. A zero-time food gets an immediate hunger check instead,
		// because no turn end happens here.
		if (timeCost > 0) {
			playerStateService.endTurn(EndTurnReason.Standard, timeCost);
		} else if (isFood) {
			PlayerHungryCheckCommand command = new PlayerHungryCheckCommand(this.service);
			command.execute();
		}
	}

	/**
	 * The item's useRecoveryStat names a player stat whose total is passed to Utils.roll as the
	 * chance to keep the item. An item with no such stat is never conserved.
	 */
	private boolean isItemConserved(InventoryItem item){
		
		ItemStack itemStack = item.itemStack;
		ItemData itemData = itemStack.itemData;
		Entity player = this.service.player;
		
		StatModifierType conserveStat = itemData.useRecoveryStat;
		
		if(conserveStat != null) {
			double total = player.statsComponent.getTotal(conserveStat);
			
			if(Utils.roll(total)){
				return true;	
			}
		}
		
		return false;
	}

	/**
	 * Medicine, and items that are both potion and food, always count as success. Null or empty
	 * results also count, since there was nothing that could fail. Otherwise a single true flag is
	 * enough: flags (false, true) succeed, while (false, false) fail.
	 */
	private boolean consumeWasSuccess(InventoryItem item, ArrayList<Tuple<String, Boolean>> effectResults) {

		if (item.isType("medicine") || (item.isType("potion") && item.isType("food"))) {
			return true;
		}

		if (effectResults == null) {
			return true;
		}

		if (effectResults.isEmpty()) {
			return true;
		}

		for (Tuple<String, Boolean> result : effectResults) {
			if (result.y == true) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True once the player has two or more active status effects of type "food".
	 */
	private boolean hasMaxFood() {
		
		Entity player = this.service.player;
		StatusEffectsService statusEffectsService = this.service.statusEffectsService;

		ArrayList<ActiveStatusEffect> foodStatusEffects = statusEffectsService.getByType(player, "food");
		if(foodStatusEffects.size() >= 2) {
			return true;
		}
		return false;
	}
}
