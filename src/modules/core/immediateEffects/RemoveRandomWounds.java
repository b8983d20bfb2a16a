/*
 * Immediate effect that, after a chance roll, heals one randomly chosen wound from a target
 * resolved by TriggerUtil and posts a notification about it. The chance comes from
 * "removewoundchance", defaulting to 1. A non-positive chance, a failed roll, a null target or no
 * eligible wound ends it without change, and every path returns true. The flow follows the
 * random-debuff effect but works on the resolved target and on wounds.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class RemoveRandomWounds implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removerandomwounds", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity,
			Params params) {
		
		NotificationService notificationService = service.notificationService;
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		
		double removeWoundChance = params.getDouble("removewoundchance", 1);
		
		if (removeWoundChance <= 0) return true;
		if (!Utils.roll(removeWoundChance)) return true;

		// TriggerUtil resolves the target from the triggering entity and the params; a null result
		// means there is nothing to heal.
		Entity target = TriggerUtil.getTarget(service, entity, params);
		if (target == null) return true;

		ArrayList<ActiveStatusEffect> wounds = statusEffectsService.getByType(target, "wound");
		if (wounds.isEmpty()) return true;
		
		// The "fatigued" effect is filtered out here too, so a target whose only wound is fatigue
		// keeps it.
		wounds = wounds.stream()
			.filter(x -> !"fatigued".equals(x.key))
			.collect(Utils.toArrayList());
		
		if (wounds.isEmpty()) return true;
		
		ActiveStatusEffect toRemove = Utils.randomItem(wounds);
		statusEffectsService.remove(target, toRemove);
		
		String text; 
		// The player gets a second-person message. Any other target is named in the message
		// through its own name text, followed by the wound's name.
		if (target.isPlayer()){
			text =  L("Your %1$s wound is healed", __description__("%1$s is the name of the wound status effect, e.g. \"Poison\"."), toRemove.nameText );
		} else {
			text = L("%1$s %2$s wound is healed", __description__("%1$s is the name of the creature the wound status effect was healed from.\n\n%2$s is the name of the wound status effect, e.g. \"Poison\".\n"), target.getNameText(), toRemove.nameText );
		}
		notificationService.addMessage(text, NotificationType.Standard);
		

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}
}
