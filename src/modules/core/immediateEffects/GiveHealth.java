/*
 * Heals the trigger's target, either capped or as overheal depending on "overfill". It stores the
 * rounded amount healed as the dynamic parameter "give_health_result". A "+N Health" overhead text
 * is optionally shown. The target must have both a life and a stats component, or the effect
 * returns false.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

public class GiveHealth implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("GiveHealth", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity creatingEntity, Params params) {
		ModifyHealthService modifyHealthService = service.modifyHealthService;
		OverheadTextService overheadTextService = service.overheadTextService;
		Entity target = TriggerUtil.getTarget(service, creatingEntity, params);
		if (target == null)
			return false;

		// Both components are checked up front, and a missing one fails the effect before any
		// healing.
		LifeComponent lifeComponent = target.lifeComponent;
		if (lifeComponent == null)
			return false;

		StatsComponent statsComponent = target.statsComponent;
		if (statsComponent == null)
			return false;

		// The target is passed when reading "amount", unlike the energy version, which reads it
		// without an entity.
		double lifeGain = params.getDouble("amount", 0.0, target);
		boolean overfill = params.getBoolean("overfill", false);
		double result;
		if (overfill) {
			result = modifyHealthService.overheal(target, lifeGain);
		} else {
			result = modifyHealthService.heal(target, lifeGain);
		}
		
		// pass amount healed to trigger parameters
		String resultStr = Utils.displayRoundHalfDown(result);
		// The result is saved before the zero check, so a value of zero is still recorded for
		// later triggers.
		Params.saveDynamicParam("give_health_result", resultStr);
		
		if (result <= 0)
			return true;

		// Overhead text appears only when "overhead" is true and some health was actually
		// restored.
		boolean overhead = params.getBoolean("overhead", false);
		if (overhead) {
			String textOverhead = GameContextService.L("+%1$s Health", resultStr);
			overheadTextService.createOverheadText(textOverhead);
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		int health = params.getInt("amount", 0);
		return "Gain " + health + " health";
	}

	/**
	 * This method builds the same sentence as getDescription, but as localizable text with the
	 * amount as an argument.
	 */
	@Override
	public LocalizableText getDescriptionText(GameContextService service, Params params) {
		int amount = params.getInt("amount", 0);
		return LocalizableText.T("Gain %1$s health", amount);
	}

}
