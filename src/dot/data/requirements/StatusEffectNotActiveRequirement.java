/*
 * Passes when the status effects service finds no effect under status_key on the entity; this
 * mirrors StatusEffectActiveRequirement but has no prefix matching. status_name only fills in the
 * tooltip and failure text. When an effect is found, check fails and posts an InvalidAction
 * notification if showMessage is set.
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

public class StatusEffectNotActiveRequirement extends Requirement {

	private static final long serialVersionUID = 6264541652021278387L;
	/**
	 * Used only for the getFirstByKey lookup; status_name is the display text.
	 */
	private String status_key;
	private final String status_name;

	public StatusEffectNotActiveRequirement(String status_key, String status_name) {
		super("status_effect_not_active");
		this.status_key = status_key;
		this.status_name = status_name;
	}

	@Override
	public String getTooltipText() {
		return "no currently active " + status_name + ".";
	}
	
	@Override
	public LocalizableText getTooltipTextText() {
		return LocalizableText.T("no currently active %1$s.", LocalizationDescription.__description__("%1$s is the name of the status, e.g. \"Bond\"."), LocalizableText.T(status_name));
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = service.notificationService;
		
		// An entity without a status effect component passes this check, and no message is shown.
		if(entity.statusEffectComponent == null){
			return true;
		}
		
		// Any non-null result blocks the ability, whatever that effect's state.
		ActiveStatusEffect statusEffect = service.statusEffectsService.getFirstByKey(entity, status_key);
		if(statusEffect == null){
			return true;
		}
		
		if(showMessage){
			notificationService.addMessage(L("Ability requires no currently active %1$s.", LocalizationDescription.__description__("%1$s is the name of the status, e.g. \"Bond\"."), new Object[] { L(status_name) }), NotificationType.InvalidAction);	
		}
		
		return false;
	}

}
