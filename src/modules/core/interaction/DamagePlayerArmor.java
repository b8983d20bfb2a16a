/*
 * Wears down the player's armor when an enemy hit lands. For each EnemyAttackedPlayerEvent with
 * positive real damage, one equipped armor piece that carries repair info is picked,
 * ItemDurabilityService lowers its condition, and a piece that ends up Broken is taken off the
 * player. When the condition changed, a warning notification follows, then an overhead text for
 * Damaged or Broken, then an ItemDamagedEvent.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.combat.events.EnemyAttackedPlayerEvent;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.interaction.ItemDurabilityService;
import dot.interaction.events.ItemDamagedEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DamagePlayerArmor implements IConsumes<EnemyAttackedPlayerEvent>, ISubscribes {

	private static final long serialVersionUID = -625079103975322232L;

	private final GameContextService service;

	/** @param service 		The game context service. */
	public DamagePlayerArmor(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(EnemyAttackedPlayerEvent.class, this);
	}

	/**
	 * Every check below returns early, so at most one armor piece loses condition per hit.
	 */
	@Override
	public void consumeEvent(final EnemyAttackedPlayerEvent event) {
		final PlayerInventory playerInventory = service.playerInventory;
		final Entity player = service.player;
		final OverheadTextService overheadTextService = service.overheadTextService;
		final ItemDurabilityService itemDurabilityService = service.itemDurabilityService;
		final NotificationService notificationService = service.notificationService;

		// Ignore attacks that did not cause damage
		if (event.attackResult.realDamage <= 0) {
			return;
		}

		// No armor equipped
		final ArrayList<InventoryItem> equippedItems = playerInventory.getEquippedArmor();
		if (equippedItems.isEmpty()) {
			return;
		}

		// Only items with repair info can be damaged
		final List<InventoryItem> items = equippedItems.stream()
														.filter(x -> x.itemStack.itemData.repairInfo != null)
														.collect(Collectors.toList());

		// No damageable armor equipped
		if (items.isEmpty()) {
			return;
		}

		// Only one candidate is damaged per hit, chosen by Utils.randomItem from the filtered
		// list, so a piece without repair info is never picked here.
		final InventoryItem selectedItem = Utils.randomItem(items);

		// This should not happen, since items without repair info were filtered out
		final ItemStack itemStack = selectedItem.itemStack;
		final ItemData itemData = itemStack.itemData;
		final ItemRepairInfo repairInfo = itemData.repairInfo;
		if (repairInfo == null) {
			Logger.warning(itemStack.getName() + " does not have repair info.");
			return;
		}

		// ItemCondition is a category, so reduceCondition may lower the item without changing it;
		// reading it before and after the call detects that.
		final ItemCondition beforeCondition = itemStack.getItemCondition();

		// If condition is lost, check for break
		itemDurabilityService.reduceCondition(itemStack);

		final ItemCondition afterCondition = itemStack.getItemCondition();

		// If the item broke, unequip it
		if (afterCondition == ItemCondition.Broken) {
			// ItemUnequipEvent is fired only when unequipItem reports success, so listeners never
			// hear of an unequip that did not happen.
			boolean success = playerInventory.unequipItem(selectedItem, false);
			if (success) {
				EventBus.fire(new ItemUnequipEvent(selectedItem, false));
			}
		}

		// Condition didn't change
		if (beforeCondition == afterCondition) {
			return;
		}

		final LocalizableText itemNameText = itemData.nameText;

		// Publish a notification and overhead notice
		String notificationFormat = "";
		// Worn, Broken and Damaged each pick a translatable format whose %1$s takes the item name;
		// these are the only conditions given a message.
		if (afterCondition == ItemCondition.Worn) {
			notificationFormat = JavaScanner.M("%1$s has become worn.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Lamellar Plate\"."));
		} else if (afterCondition == ItemCondition.Broken) {
			notificationFormat = JavaScanner.M("%1$s has broken.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Lamellar Plate\"."));
		} else if (afterCondition == ItemCondition.Damaged) {
			notificationFormat = JavaScanner.M("%1$s has been damaged.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Lamellar Plate\"."));
		} else {
			Logger.warning("Unexpected condition '%1$s'.", afterCondition);
		}

		// The notification goes out for every changed condition, including a piece just unequipped
		// as Broken.
		notificationService.addMessage(GameContextService.L(notificationFormat, itemNameText), NotificationType.Warning);

		// Overhead text is shown only for Damaged and Broken; Worn gets the notification alone.
		if (afterCondition == ItemCondition.Worn) {
			// None
		} else if (afterCondition == ItemCondition.Broken) {
			overheadTextService.createOverheadText(GameContextService.L("%1$s broken", itemNameText), DefinedColors.OverheadWarningText);
		} else if (afterCondition == ItemCondition.Damaged) {
			overheadTextService.createOverheadText(GameContextService.L("%1$s damaged", itemNameText), DefinedColors.OverheadWarningText);
		}

		// Fired last, after the unequip and the messages, for each hit that changed the piece's
		// condition.
		EventBus.fire(new ItemDamagedEvent(selectedItem));
	}

}
