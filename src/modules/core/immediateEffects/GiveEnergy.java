/*
 * Adds energy to the trigger's target, either capped or allowed past its maximum depending on
 * "overfill". The rounded amount actually gained is stored as the dynamic parameter
 * "give_energy_result" for later triggers to read. A "+N Energy" overhead text is optionally
 * shown. A missing target or energy component returns false.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

public class GiveEnergy implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("GiveEnergy", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity creatingEntity, Params params) {
		ModifyHealthService modifyHealthService = service.modifyHealthService;
		OverheadTextService overheadTextService = service.overheadTextService;
		Entity target = TriggerUtil.getTarget(service, creatingEntity, params);
		if (target == null)
			return false;

		EnergyComponent energyComponent = target.energyComponent;
		if (energyComponent == null)
			return false;

		// The amount is read as a double, but both description methods read it as an int.
		double amount = params.getDouble("amount", 0.0);
		boolean overfill = params.getBoolean("overfill", false);
		double result;
		if (overfill) {
			result = modifyHealthService.addEnergyOver(target, amount);
		} else {
			result = modifyHealthService.addEnergy(target, amount);
		}
		
		// pass amount gained to trigger parameters
		String resultStr = Utils.displayRoundHalfDown(result);
		// The result is saved before the zero check, so later triggers still see a value when
		// nothing was gained.
		Params.saveDynamicParam("give_energy_result", resultStr);
		
		// Nothing was gained, so no overhead text is shown; the effect still counts as successful.
		if (result <= 0)
			return true;

		boolean overhead = params.getBoolean("overhead", false);
		if (overhead) {
			String textOverhead = GameContextService.L("+%1$s Energy", resultStr);
			overheadTextService.createOverheadText(textOverhead);
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		int amount = params.getInt("amount", 0);
		return "Gain " + amount + " energy";
	}

	/**
	 * This method builds the same sentence as getDescription, but as localizable text with the
	 * amount as an argument.
	 */
	@Override
	public LocalizableText getDescriptionText(GameContextService service, Params params) {
		int amount = params.getInt("amount", 0);
		return LocalizableText.T("Gain %1$s energy", amount);
	}

}
