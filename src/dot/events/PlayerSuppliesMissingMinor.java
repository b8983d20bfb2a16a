/*
 * Removes part of the player's food, potion and medicine stacks and then always posts a message.
 * execute picks stacks in two Utils.randomItems passes, one given a ratio that depends on how many
 * supply stacks exist and one given a limit of 10. It then trims large stacks and deletes small
 * ones whole. isValid requires at least two supply stacks.
 */
package dot.events;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.Utils;

import java.util.List;
import java.util.stream.Collectors;

public class PlayerSuppliesMissingMinor extends WearinessEvent {
	@Override
	public void execute(GameContextService service) {
		NotificationService notificationService = service.notificationService;
		PlayerInventory playerInventory = service.playerInventory;

		List<InventoryItem> supplies =
			playerInventory.items.stream()
			.filter(x -> x.isType("food") || x.isType("potion") || x.isType("medicine"))
			.collect(Collectors.toList());

		double ratio = 0.4;
		// Fewer stacks give a larger ratio: 6 stacks use 0.6, 15 use 0.5, and 20 or more keep 0.4.
		if (supplies.size() < 10) {
			ratio = 0.6;
		} else if (supplies.size() < 20) {
			ratio = 0.5;
		}

		Utils.shuffle(supplies);

		int maxStacks = 10;
		List<InventoryItem> selected = Utils.randomItems(supplies, ratio);
		selected = Utils.randomItems(selected, maxStacks);

		for (InventoryItem item : selected) {
			// A stack above 4 loses randInt(3, 6) units; a stack of 4 or fewer is removed whole.
			if (item.itemStack.amount > 4) {
				int amount = Utils.randInt(3, 6);
				playerInventory.removeItem(item.itemStack, amount);
			} else {
				playerInventory.removeItem(item);
			}
		}

		notificationService.addMessage(GameContextService.L("You notice some supplies are missing."), NotificationType.Standard);
	}

	@Override
	public boolean isValid(GameContextService service) {
		PlayerInventory playerInventory = service.playerInventory;

		long supplies =
			playerInventory.items.stream()
			.filter(x -> x.isType("food") || x.isType("potion") || x.isType("medicine"))
			.count();

		if (supplies < 2) { return false; }

		return true;
	}

}
