/*
 * Checks the entity's equipped items against a condition named by weaponType: "shield", "2h",
 * "1h", ranged mode, melee mode, or otherwise an exact item-type key among items that have a
 * weapon category. Both tooltip methods phrase the same condition and special-case "shield" and
 * "2h". check delegates to checkWeapon, and on failure posts a message only when showMessage is
 * set and the ability is non-null and not passive.
 */
package dot.data.requirements;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.GameContextService.LocalizationDescription;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class WeaponAbilityRequirement extends Requirement {

	private static final long serialVersionUID = 8606535537417107331L;
	/**
	 * This is also passed to the superclass constructor, so one string serves both purposes.
	 */
	public String weaponType;
	
	public WeaponAbilityRequirement(String weaponType) {
		super(weaponType);
		this.weaponType = weaponType;
	}

	@Override
	public String getTooltipText() {
		if(weaponType.equals("shield")){
			return "a Shield";
		} else if(weaponType.equals("2h")){
			return "a 2H weapon";
		} else {
			return "a " + StringUtils.capitalizeString(weaponType) + " type weapon";
		}
	}
	
	@Override
	public LocalizableText getTooltipTextText() {
		if(weaponType.equals("shield")){
			return LocalizableText.T("a Shield");
		} else if(weaponType.equals("2h")){
			return LocalizableText.T("a 2H weapon");
		} else {
			return LocalizableText.T("a %1$s type weapon", LocalizationDescription.__description__("%1$s is the weapon type, e.g. \"Melee\"."), LocalizableText.T(weaponType));
		}
	}
	
	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = service.notificationService;
		
		boolean weaponEquipped = checkWeapon(service, entity);

		if (weaponEquipped){
			return true;
		} else if(ability != null && !ability.type.isPassive && showMessage){
			String text;
			if(StringUtils.isEqual(weaponType, "shield")){
				text = L("A shield must be equipped to use this ability.");
			} else {
				// Every type other than "shield" uses the weapon phrasing, including "2h" and
				// "1h".
				text = L("A %1$s weapon must be equipped to use this ability.", LocalizationDescription.__description__("%1$s is the weapon type, e.g. \"melee\"."), new Object[] { L(weaponType)});
			} 
			notificationService.addMessage(text, NotificationType.InvalidAction);
		}
		return false;
	}

	private boolean checkWeapon(GameContextService service, Entity entity) {
		if(weaponType.equals("shield")){
			return entity.equipmentComponent.equippedItems.stream()
				.anyMatch(x -> x.itemData.itemType.key.equals("shield"));
		} else if(weaponType.equals("2h")){
			return entity.equipmentComponent.equippedItems.stream()
					.filter(x -> x.itemData.itemType.isWeapon())
					.anyMatch(x -> x.itemData.twoHand);
		} else if(weaponType.equals("1h")){
			// "1h" passes whenever no equipped weapon is two-handed, which includes having no
			// weapon equipped at all.
			boolean hasTwoHandedWeapon = entity.equipmentComponent.equippedItems.stream()
					.filter(x -> x.itemData.itemType.isWeapon())
					.anyMatch(x -> x.itemData.twoHand);
			return !hasTwoHandedWeapon;
		} else if(weaponType.equals("ranged")){
			return entity.equipmentComponent.isRangedMode();
		} else if(weaponType.equals("melee")){
			return entity.equipmentComponent.isMeleeMode();
		} else {
			// item type check among weapons
			return entity.equipmentComponent.equippedItems.stream()
				.filter(x -> x.itemData.itemType.weaponCategory != null)
				.anyMatch(x -> x.itemData.itemType.key.equals(weaponType));
		}
	}

}
