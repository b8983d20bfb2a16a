/*
 * Reloads the player's held weapon from the equipped ammo slot, as the immediate effect keyed
 * "ReloadWeapon". execute runs its checks in a fixed order: a weapon with an ammo type is held,
 * the "ammo" parameter names that same type, the weapon is not loaded, ammo is equipped, it is the
 * right type, and there is enough of it. The first two checks fail silently. Every later failure
 * posts an invalid-action notification and returns false. Only after every check passes does it
 * set the weapon's loaded ammo and take the rounds out of the inventory.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.steps.Multishot;
import dot.data.items.EquipType;
import dot.data.items.ItemTypes;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class ReloadWeapon implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ReloadWeapon", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var player = services.player;
		var playerInventory = services.playerInventory;
		
		var weapon = player.getWeaponStack();
		if (weapon == null) return false;
		// A weapon without an ammo item type cannot be reloaded, so the effect fails here without
		// a message.
		if (weapon.itemData.ammo == null) return false;
		var ammoStr = params.getStr("ammo");
		var ammoType = ItemTypes.instance.get(ammoStr);
		// Compared by reference against the weapon's ammo type, so the parameter must resolve to
		// that exact item type instead of a look-alike.
		if (ammoType != weapon.itemData.ammo) {
			services.notificationService.addMessage(GameContextService.L("Unable to reload weapon"), NotificationType.InvalidAction);
			return false;
		}
		
		if (weapon.isLoaded()) {
			services.notificationService.addMessage(GameContextService.L("Your weapon is already loaded ya dingus"), NotificationType.InvalidAction);
			return false;
		}
		
		// The round count comes from the total hits Multishot computes for the player. If that is
		// 4 and only 2 are equipped, the check below fails with "Requires 4 ... equipped, you have
		// 2".
		var requiredAmmo = Multishot.getTotalHits(player);
		
		var ammoStack = playerInventory.getEquipment(EquipType.Ammo);
		if (ammoStack == null) {
			services.notificationService.addMessage(
				GameContextService.L("Requires %1$s %2$s to be equipped",
						GameContextService.LocalizationDescription.__description__("%1$s is how many bolts are required, %2$s is the pluralized ammo item name,\ne.g. \"Requires 4 Iron Bolts to be equipped\".\n"),
						requiredAmmo,
						StringUtils.pluralize(GameContextService.L(ammoType.nameText))
				),
				NotificationType.InvalidAction);
			return false;
		}
		// The equipped stack is matched by the requested ammo type's key, which the check above
		// already tied to the weapon.
		if (!ammoStack.isType(ammoType.key)) {
			services.notificationService.addMessage(GameContextService.L("Equipped ammo is wrong type"), NotificationType.InvalidAction);
			return false;
		}
		if (ammoStack.itemStack.amount < requiredAmmo) {
			services.notificationService.addMessage(
					GameContextService.L("Requires %1$s %2$s equipped, you have %3$s",
							GameContextService.LocalizationDescription.__description__("%1$s is how many bolts are required, %2$s is the pluralized ammo item name,\n%3$s is how many the player currently has equipped.\n\nE.g. \"Requires 4 Iron Bolts equipped, you have 2\".\n"),
							requiredAmmo,
							StringUtils.pluralize(GameContextService.L(ammoType.nameText)),
							ammoStack.itemStack.amount
					),
					NotificationType.InvalidAction);
			return false;
		}
		
		// The weapon is marked loaded before the rounds are removed. Both happen only after every
		// check has passed, so a failed reload consumes nothing.
		weapon.loadedAmmo = ammoStack.itemStack.itemData;
		playerInventory.removeItem(ammoStack.itemStack, requiredAmmo);
		
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		var ammo = ItemTypes.instance.get(params.getStr("ammo"));
		return "Load an " + GameContextService.L(ammo.nameText);
	}

	@Override
	public LocalizableText getDescriptionText(GameContextService services, Params params) {
		// Unlike getDescription, which localizes the name immediately, this passes the raw
		// nameText into the localizable template as its argument.
		var ammoStr = params.getStr("ammo");
		var ammoType = ItemTypes.instance.get(ammoStr);

		return LocalizableText.T("Load an %1$s",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the item."),
				ammoType.nameText);
	}
	
}
