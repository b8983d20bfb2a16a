/*
 * Removes 40 to 60 percent of the player's gold, capped at 2400, and posts a message; isValid
 * requires a gold stack of at least 105.
 */
package dot.events;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.Utils;

public class PlayerGoldMissing extends WearinessEvent {
	@Override
	public void execute(GameContextService service) {
		PlayerInventory playerInventory = service.playerInventory;
		NotificationService notificationService = service.notificationService;

		ItemStack gold = playerInventory.getItem("gold");
		// Returns without a message when there is no gold stack.
		if (gold == null) { return; }

		int maximumLost = 2400;
		int removeAmount = 0;

		removeAmount = (int) Math.round(gold.amount * Utils.randDouble(0.4, 0.6));
		// Example: 1000 gold loses 400 to 600; 10000 gold would lose 4000 to 6000, so the cap
		// leaves the loss at 2400.
		removeAmount = Math.min(maximumLost, removeAmount);

		playerInventory.removeItem("gold", removeAmount);
		notificationService.addMessage(GameContextService.L("You notice some of your gold is missing."), NotificationType.Standard);
	}

	@Override
	public boolean isValid(GameContextService service) {
		PlayerInventory playerInventory = service.playerInventory;

		ItemStack gold = playerInventory.getItem("gold");
		if (gold == null) { return false; }
		if (gold.amount < 105) { return false; }

		return true;
	}
}
