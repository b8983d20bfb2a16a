/*
 * Requires at least one of a given item in the player inventory, and describes the item by its
 * lowercased name in tooltips and in the failure notice.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.localization.LocalizableText;

public class InventoryItemRequirement extends Requirement {
	private static final long serialVersionUID = -5823412659566724188L;
	/**
	 * Unlike most requirement fields this is not final, so it can be reassigned after
	 * construction.
	 */
	public ItemData item;

	public InventoryItemRequirement(ItemData item) {
		super("InventoryItemRequirement");
		this.item = item;
	}

	@Override
	public String getTooltipText() {
		return "item: " + item.name.toLowerCase();
	}

	@Override
	public LocalizableText getTooltipTextText() {
		return LocalizableText.T("item: %1$s",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the item in lowercase."),
				item.nameText.toLowerCase());
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = services.notificationService;
		PlayerInventory playerInventory = services.playerInventory;
		// Looks in the shared player inventory from services, not in the entity passed in, and
		// asks for a count of one.
		boolean hasItem = playerInventory.hasItem(item, 1);
		if (hasItem) {
			return true;
		}
		// ability is dereferenced only once the item is missing, so it must be non-null on that
		// path. Passive abilities never post the notice.
		if (!(ability.type.isPassive) && showMessage) {
			notificationService.addMessage(GameContextService.L(
					"You must have %1$s in your inventory to use this ability." +
							"",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the item in lowercase."),
					item.nameText.toLowerCase()),
					NotificationType.InvalidAction);
		}
		return false;
	}

}
