/*
 * A weariness event that wears down the player's equipped non-weapon gear. isValid requires at
 * least two equipped pieces that have repair info and are not rings, necklaces, ammo or weapons.
 * execute uses the same filter without the extra ammo type check. It takes the matching pieces in
 * random order and damages each by a shrinking amount, unequipping any piece that breaks. It then
 * posts a standard notification.
 */
package dot.events;

import dot.GameContextService;
import dot.data.items.EquipType;
import dot.data.items.ItemCondition;
import dot.interaction.notification.NotificationType;

import dalrovel.Utils;

import java.util.stream.Collectors;

public class PlayerGearDamaged extends WearinessEvent {

	@Override
	public void execute(GameContextService gameContext) {
		var inventory = gameContext.playerInventory;

		//Only incidental-wear armor
		var equipped = inventory.streamEquippedItems(true)
				.filter(x -> !x.isType("ring"))
				.filter(x -> !x.isType("necklace"))
				.filter(x -> x.itemStack.itemData != null)
				.filter(x -> x.itemStack.itemData.repairInfo != null)
				.filter(x -> x.itemStack.itemData.itemType.equipType != EquipType.Ammo)
				.filter(x -> !x.isWeapon())
				.collect(Collectors.toList());
		
		// Damage starts at 1. After each piece, whenever Utils.roll(0.9D) succeeds, the amount
		// drops by Utils.randDouble(0.1, 0.2), and the loop stops once it reaches zero or below.
		// For example, if every roll succeeds with drops of 0.15, 0.2 and 0.1, the first four
		// pieces take 1, 0.85, 0.65 and 0.55.
		double removeAmount = 1;
		// Shuffling varies which pieces get damaged and which take the larger amounts.
		Utils.shuffle(equipped);
		
		
		for(var item : equipped) {
			var itemStack = item.itemStack;
			itemStack.damage(removeAmount);
			// The condition is checked right after damaging, so only a piece that this damage
			// leaves Broken is unequipped here.
			if(itemStack.getItemCondition() == ItemCondition.Broken) {
				inventory.unequipItem(item, false);
			}
			if(Utils.roll(0.9D)) {
				removeAmount -= Utils.randDouble(0.1, 0.2);
			}
			if(removeAmount <= 0) {
				break;
			}
		}
		
		gameContext.notificationService.addMessage(GameContextService.L("You notice your gear is damaged."), NotificationType.Standard);
	}

	@Override
	public boolean isValid(GameContextService gameContext) {
		var inventory = gameContext.playerInventory;

		//Only incidental-wear armor
		var equipped = inventory.streamEquippedItems(true)
				.filter(x -> !x.isType("ring"))
				.filter(x -> !x.isType("necklace"))
				.filter(x -> !x.isType("ammo"))
				.filter(x -> x.itemStack.itemData != null)
				.filter(x -> x.itemStack.itemData.repairInfo != null)
				.filter(x -> x.itemStack.itemData.itemType.equipType != EquipType.Ammo)
				.filter(x -> !x.isWeapon())
				.collect(Collectors.toList());
		// Fires only with at least two equipped repairable non-weapon pieces besides rings, necklaces and ammo.
		if(equipped.size() < 2) {
			return false;
		}
		return true;
	}

}
