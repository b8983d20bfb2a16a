/*
 * Trigger condition that passes when a target entity carries a status effect matching the params,
 * and that words this requirement for tooltips. test resolves the target through TriggerUtil,
 * builds a StatusEffectPredicate from the same params and asks the context's status effects
 * service. Both tooltip methods follow one decision order: the is_stance flag wins, then key is
 * looked up as a status effect, then as an ability whose type picks the wording. getTooltipText
 * builds a plain string, while getTooltipTextText builds a LocalizableText with translator notes.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityTypes;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectPredicate;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

public class HasStatusEffect extends Condition {

	@Override
	public String getKey() {
		return "HasStatusEffect";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var statusEffectsService = ctx.statusEffectsService;

		var target = TriggerUtil.getTarget(ctx, self, params);
		// A target that cannot be resolved makes the condition pass, not fail.
		if (target == null) return true;

		var predicate = new StatusEffectPredicate(params);

		var ret = statusEffectsService.hasByPredicate(target, predicate);

		// Logging needs both debug and developer mode on and does not change the result.
		if (GameSettings.debugMode && GameSettings.developerMode) {
			Utils.devDebugPrintln(target + ": " + predicate + " -> " + ret);
		}
		return ret;
	}

	@Override
	public String getTooltipText(Params params, boolean flipped) {
		var key = params.getStr("key", null);

		// is_stance is checked before key, so a params set with both always gets the generic
		// stance wording.
		var isStance = params.getBoolean("is_stance", false);
		if (isStance) {
			return "an active stance";
		}

		if (key != null) {
			// This method looks up status effects with getSafeWithWarning, while
			// getTooltipTextText uses getSafe for the same key.
			var statusEffectDef = StatusEffectBank.instance.getSafeWithWarning(key);
			if (statusEffectDef != null) {
				return "an active " + statusEffectDef.name + " status effect";
			}

			// A key that matches no status effect is tried as an ability key; if that also misses,
			// no tooltip is given.
			var abilityData = AbilityBank.instance.getSafe(key);
			if (abilityData == null) return null;
			if (abilityData.type == AbilityTypes.Toggle) {
				return "an active " + abilityData.name + " toggle ability";
			} else if (abilityData.type == AbilityTypes.Stance) {
				return "an active " + abilityData.name + " stance";
			} else {
				// Ability types other than Toggle and Stance share this generic wording.
				return "an active " + abilityData.name + " ability status";
			}
		}
		// Without is_stance or key there is nothing to describe, so null is returned.
		return null;
	}

	@Override
	public LocalizableText getTooltipTextText(Params params, boolean flipped) {
		var key = params.getStr("key", null);

		var isStance = params.getBoolean("is_stance", false);
		if (isStance) {
			return LocalizableText.T("an active stance");
		}

		// expect key
		if (key != null) {
			// Same lookup order as getTooltipText, so the two methods stay in step when either one
			// is changed.
			var statusEffectDef = StatusEffectBank.instance.getSafe(key);
			if (statusEffectDef != null) {
				return LocalizableText.T("an active %1$s status effect",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of a status effect, e.g. \"Ignited\".\n"),
					statusEffectDef.nameText);
			}

			var abilityData = AbilityBank.instance.getSafe(key);
			if (abilityData == null) return null;
			if (abilityData.type == AbilityTypes.Toggle) {
				return LocalizableText.T("an active %1$s toggle ability",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of a toggle ability, e.g. \"High Grip\".\n"),
					abilityData.nameText);
			} else if (abilityData.type == AbilityTypes.Stance) {
				return LocalizableText.T("an active %1$s stance",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of a stance ability, e.g. \"Barbaric Breakthrough\".\n"),
					abilityData.nameText);
			} else {
				return LocalizableText.T("an active %1$s ability status",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of an ability, e.g. \"High Grip\".\n"),
					abilityData.nameText);
			}
		}
		// Mirrors getTooltipText: no stance flag and no key yields null.
		return null;
	}
}
