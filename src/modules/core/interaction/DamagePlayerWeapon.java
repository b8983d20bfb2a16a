/*
 * Wears down the player's weapon when the player's attack connects. For each
 * PlayerAttackedEnemyEvent that was not dodged, dealt positive real damage and struck physically,
 * one equipped weapon is picked and ItemDurabilityService lowers its condition. A weapon that ends
 * up Broken is unequipped. When the condition changed, a warning notification follows, then an
 * overhead text for Damaged or Broken, then an ItemDamagedEvent.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.data.abilities.AbilityAttackSpecialModifierType;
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

public class DamagePlayerWeapon implements IConsumes<PlayerAttackedEnemyEvent>, ISubscribes {

	private static final long serialVersionUID = -2869345447861944537L;

	private final GameContextService service;

	/** @param service 		The game context service. */
	public DamagePlayerWeapon(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerAttackedEnemyEvent.class, this);
	}

	@Override
	public void consumeEvent(final PlayerAttackedEnemyEvent event) {
		final Entity player = service.player;
		final PlayerInventory playerInventory = service.playerInventory;
		final OverheadTextService overheadTextService = service.overheadTextService;
		final NotificationService notificationService = service.notificationService;
		final ItemDurabilityService itemDurabilityService = service.itemDurabilityService;

		final AttackResult attackResult = event.attackResult;

		// Ignore missed attacks
		if (attackResult.attackDodged) {
			return;
		}

		// Ignore attacks that did not cause damage
		if (attackResult.realDamage <= 0) {
			return;
		}

		// No weapons equipped
		final ArrayList<InventoryItem> items = playerInventory.getEquippedWeapons();

		if (items.isEmpty()) {
			return;
		}

		// Ignore attacks that do not strike with the weapon
		final boolean isNonDamagingAttack = isNonDamagingAttack(attackResult);
		if (isNonDamagingAttack) {
			return;
		}

		// Weapons are not filtered by repair info first. If the pick lands on a weapon without
		// repair info, a warning is logged and no weapon is damaged for this hit, even when
		// another equipped weapon has repair info.
		final InventoryItem selectedItem = Utils.randomItem(items);
		final ItemStack itemStack = selectedItem.itemStack;
		final ItemData itemData = itemStack.itemData;
		final ItemRepairInfo repairInfo = itemData.repairInfo;
		if (repairInfo == null) {
			Logger.warning(itemStack.getName() + " does not have repair info.");
			return;
		}

		// Comparing the ItemCondition before and after reduceCondition tells whether the category
		// changed; the weapon may lose condition without doing so.
		final ItemCondition beforeCondition = itemStack.getItemCondition();

		// If condition is lost, check for break
		itemDurabilityService.reduceCondition(itemStack);

		final ItemCondition afterCondition = itemStack.getItemCondition();

		// If the weapon broke, unequip it
		if (afterCondition == ItemCondition.Broken) {
			// Only a successful unequip is announced with ItemUnequipEvent.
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

		// Only Worn, Broken and Damaged get a format; each takes the item name as %1$s.
		String notificationFormat = "";
		if (afterCondition == ItemCondition.Worn) {
			notificationFormat = JavaScanner.M("%1$s has become worn.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Lamellar Plate\"."));
		} else if (afterCondition == ItemCondition.Broken) {
			notificationFormat = JavaScanner.M("%1$s has broken.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Lamellar Plate\"."));
		} else if (afterCondition == ItemCondition.Damaged) {
			notificationFormat = JavaScanner.M("%1$s has been damaged.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Lamellar Plate\"."));
		} else {
			Logger.warning("Unexpected condition '%1$s'.", afterCondition);
		}

		// Sent for every changed condition, including a weapon just unequipped as Broken.
		notificationService.addMessage(GameContextService.L(notificationFormat, itemNameText), NotificationType.Warning);

		// Worn produces only the notification; Damaged and Broken also show overhead warning text.
		if (afterCondition == ItemCondition.Worn) {
			// None
		} else if (afterCondition == ItemCondition.Broken) {
			overheadTextService.createOverheadText(GameContextService.L("%1$s broken", itemNameText), DefinedColors.OverheadWarningText);
		} else if (afterCondition == ItemCondition.Damaged) {
			overheadTextService.createOverheadText(GameContextService.L("%1$s damaged", itemNameText), DefinedColors.OverheadWarningText);
		}

		// Fired last, once for each hit that changed the weapon's condition.
		EventBus.fire(new ItemDamagedEvent(selectedItem));
	}

	/**
	 * Returns true when the attack does not strike with the weapon. Any one of isEffectsOnly,
	 * isMagic or the NonPhysical special modifier is enough, and the checks stop at the first that
	 * holds.
	 */
	private boolean isNonDamagingAttack(final AttackResult attackResult) {
		// Effects-only attacks are non-damaging.
		if (attackResult.isEffectsOnly) {
			return true;
		}

		// Magic attacks are non-damaging.
		if (attackResult.isMagic) {
			return true;
		}

		// Attacks marked as non-physical are weapon-less.
		final boolean isNonPhysical = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical);
		if (isNonPhysical) {
			return true;
		}

		return false;
	}

}
