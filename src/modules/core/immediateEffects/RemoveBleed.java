/*
 * Removes up to "count" bleed wounds (default 1) from the entity, preferring severe bleeds, with
 * an optional "chance" roll (default 1) and optional "failMessage" notification. It is registered
 * as "removebleed". Both description methods build the same text from count and chance; the
 * percentage appears only when chance is below 1.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class RemoveBleed implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removebleed", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var statusEffectComponent = entity.statusEffectComponent;
		// A missing component or effect set means there is nothing to remove, so the effect
		// reports failure.
		if (statusEffectComponent == null) return false;
		
		var statusEffectsSet = statusEffectComponent.activeStatusEffects;
		if (statusEffectsSet == null) return false;
		
		var statusEffects = statusEffectsSet.statusEffects;

		//Find wounds
		var count = params.getInt("count", 1);
		
		// Severe bleeds, keyed "bleed_severe", are taken first, up to count. Effects with a null
		// key are skipped so the equals call cannot fail.
		var matching = statusEffects.stream()
				.filter(x -> x.key != null)
				.filter(x -> x.key.equals("bleed_severe"))
				.limit(count)
				.collect(Collectors.toCollection(ArrayList::new));

		//Get more from regular bleed
		count -= matching.size();
		// Ordinary bleeds fill only the remaining slots. With count 3, one severe bleed and four
		// ordinary ones, it selects the severe bleed plus two ordinary bleeds.
		if (count > 0) {
			var matching2 = statusEffects.stream()
					.filter(x -> x.key != null)
					.filter(x -> x.key.equals("bleed"))
					.limit(count)
					.collect(Collectors.toCollection(ArrayList::new));
			
			matching.addAll(matching2);
		}
		
		// With no bleed present it fails before any chance roll, so the fail message cannot
		// appear.
		if (matching.isEmpty()) return false;

		//Chance
		var chance = params.getDouble("chance", 1);
		// A chance of 1 or more skips the roll entirely. Below that, Utils.roll decides.
		var isSuccess = (chance >= 1) || Utils.roll(chance);
		if (!isSuccess) {
			// The fail message is optional. When present it is localized and shown as a standard
			// notification.
			var failMessage = params.getStr("failMessage", null);
			if (failMessage != null) {
				services.notificationService.addMessage(GameContextService.L(failMessage), NotificationType.Standard);
			}
			return false;
		}
		
		// All selected wounds are removed in one call, only after the roll succeeds.
		services.statusEffectsService.remove(entity, matching);
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		var count = params.getInt("count", 1);
		
		// With count 2 and chance 0.5 this reads "Removes" plus the pluralized wound text,
		// followed by the percentage in brackets.
		var str = "Removes " + StringUtils.pluralize(count, "bleed wound");

		var chance = params.getDouble("chance", 1);
		if (chance >= 1) return str;
		
		str += " (" + StringUtils.displayAsPercent(chance) + " chance)"; 
		
		return str;
	}

	@Override
	public LocalizableText getDescriptionText(GameContextService services, Params params) {
		var count = params.getInt("count", 1);
		
		LocalizableText text;

		var chance = params.getDouble("chance", 1);
		// Full-chance and partial-chance texts use different localization keys, so the chance
		// clause appears only in the second template.
		if (chance >= 1) {
			text = LocalizableText.T(JavaScanner.M("Removes %1$s_::_N_type_wounds",
						GameContextService.LocalizationValue.__value__("Removes %1$s"),
						GameContextService.LocalizationDescription.__description__("%1$s is text of the number of wounds of a particular type, e.g. \"2 Burn wounds\".\n")),
					LocalizableText.T("bleed wound").pluralize(count),
					StringUtils.displayAsPercent(chance)
			);
		}
		else {
			text = LocalizableText.T(JavaScanner.M("Removes %1$s (%2$s chance)_::_N_type_wounds",
						GameContextService.LocalizationValue.__value__("Removes %1$s (%2$s chance)"),
						GameContextService.LocalizationDescription.__description__("%1$s is text of the number of wounds of a particular type, e.g. \"2 Burn wounds\".\n\n%2$s is the chance to remove, e.g. \"50%\".\n")),
					LocalizableText.T("bleed wound").pluralize(count),
					StringUtils.displayAsPercent(chance)
			);
		}
		
		return text;
	}
}
