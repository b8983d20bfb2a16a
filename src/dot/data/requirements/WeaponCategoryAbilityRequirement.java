/*
 * Requires an equipped item whose weapon category key equals category; "unarmed" is instead
 * decided by the equipment component's isUnarmedCombat. The localizable tooltip picks between two
 * full "a"/"an" format strings marked with M, so each is a separate translatable text. check posts
 * failure messages for non-passive abilities when showMessage is set. It reads ability.type in
 * that case, so a non-null ability is needed whenever showMessage is true and the check fails.
 */
package dot.data.requirements;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;

import dot.GameContextService;
import dot.GameContextService.LocalizationDescription;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class WeaponCategoryAbilityRequirement extends Requirement {

	private static final long serialVersionUID = -6005992132919759757L;
	public String category;
	
	public WeaponCategoryAbilityRequirement(String category) {
		super(category);
		this.category = category;
	}

	@Override
	public String getTooltipText() {
		if(category.equals("unarmed")){
			return "unarmed, or a fist weapon";
		}
		
		String categoryName = StringUtils.capitalizeString(category);
		String withDefiniteArticle = StringUtils.getIndefiniteArticle(categoryName);
		return withDefiniteArticle + " type weapon";
	}
	
	@Override
	public LocalizableText getTooltipTextText() {
		if(category.equals("unarmed")){
			return LocalizableText.T(M("unarmed, or a fist weapon", LocalizationDescription.__description__("Requirement label for unarmed abilities, which bare hands and fist weapons both satisfy.")));
		}
		
		// StringUtils.isIndefiniteArticleAn chooses the format. The category is then capitalized
		// as a localizable argument rather than concatenated into the string.
		boolean isAn = StringUtils.isIndefiniteArticleAn(category);
		String textFormat;
		if(isAn){
			textFormat = M("an %1$s type weapon", LocalizationDescription.__description__("%1$s is the weapon category, e.g. \"blades\"."));
		} else {
			textFormat = M("a %1$s type weapon", LocalizationDescription.__description__("%1$s is the weapon category, e.g. \"blades\"."));
		}
		
		return LocalizableText.T(textFormat, LocalizableText.T(category).capitalize());
	}
	
	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = service.notificationService;
		
		if (category.equals("unarmed")) {
			if (entity.equipmentComponent.isUnarmedCombat()) {
				return true;
			}
			else {
				if(showMessage && !ability.type.isPassive){
					// If an off-hand item is present, the message asks for both hands free;
					// otherwise it suggests being unarmed or using a fist weapon.
					boolean hasOffHand = entity.equipmentComponent.getOffHand() != null;
					String message = hasOffHand
							? L("You must have both hands free to use this ability.")
							: L("You must be unarmed, or wearing a fist weapon, to use this ability.");
					notificationService.addMessage(message, NotificationType.InvalidAction);
				}
			}
			return false;
		}

		boolean weaponEquipped = entity.equipmentComponent.equippedItems.stream()
				.filter(x -> x.itemData.itemType.weaponCategory != null)
				.anyMatch(x -> x.itemData.itemType.weaponCategory.key.equals(category));
		
		if (weaponEquipped){
			return true;
		} else if(showMessage && !ability.type.isPassive){
			// The category passes through L before it is substituted into the message.
			notificationService.addMessage(L("A %1$s weapon must be equipped to use this ability.", L(category)), NotificationType.InvalidAction);
		}
		return false;
	}

}
