/*
 * Passes when the entity carries a given status effect. The effect is found either by key prefix
 * over the entity's active effects or through the status effects service's getFirstByKey lookup.
 * status_key drives the lookup, while status_name is used only in the tooltip and the failure
 * message. An entity without a status effect component fails before showMessage is consulted, so
 * no notification is posted in that case.
 */
package dot.data.requirements;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.GameContextService.LocalizationDescription;
import dot.data.abilities.AbilityData;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.localization.LocalizableText;

public class StatusEffectActiveRequirement extends Requirement {
	private static final long serialVersionUID = 9013444005733237610L;

	private String status_key;
	private final String status_name;
	/**
	 * When true, an active effect whose key starts with status_key counts, so "trance" would match
	 * "trance_lv2". When false, the lookup goes through getFirstByKey.
	 */
	private final Boolean matchStart;

	public StatusEffectActiveRequirement(String status_key, String status_name, boolean matchStart) {
		super("status_effect_active");
		this.status_key = status_key;
		this.status_name = status_name;
		this.matchStart = matchStart;
	}

	@Override
	public String getTooltipText() {
		return status_name + " to be active.";
	}
	
	@Override
	public LocalizableText getTooltipTextText() {
		return LocalizableText.T("%1$s to be active.", LocalizationDescription.__description__("%1$s is the name of the status, e.g. \"Battle Trance\"."), LocalizableText.T(status_name));
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = service.notificationService;
		
		if(entity.statusEffectComponent == null){
			return false;
		}
		
		if(matchStart){
			boolean success = entity.statusEffectComponent.activeStatusEffects.statusEffects.stream()
					.filter(x -> x.key != null)
					.anyMatch(x -> x.key.startsWith(status_key));
			if(success){
				return true;
			}
		} else {
			ActiveStatusEffect statusEffect = service.statusEffectsService.getFirstByKey(entity, status_key);
			if(statusEffect != null){
				return true;
			}
		}
		
		if(showMessage){
			// The notification is posted only after both lookup paths fail and only when
			// showMessage is set.
			notificationService.addMessage(L("Ability requires %1$s to be active.", LocalizationDescription.__description__("%1$s is the name of the status, e.g. \"Battle Trance\"."), new Object[] { L(status_name) }), NotificationType.InvalidAction);	
		}
		
		return false;
	}

}
