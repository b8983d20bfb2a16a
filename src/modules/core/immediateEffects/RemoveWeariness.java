/*
 * Immediate effect that lowers travel weariness by the "amount" parameter through the weariness
 * service and ignores the entity it is given. The same 0.01 default feeds execute and both
 * descriptions, and the descriptions format the amount with displayAsPercent.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import static dalrovel.localization.LocalizableText.T;

public class RemoveWeariness implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_weariness", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		// The amount is handed to the weariness service unchanged, with no range check here, and
		// always returns true.
		double amount = params.getDouble("amount", 0.01);
		service.wearinessService.remove(amount);
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		double amount = params.getDouble("amount", 0.01);
		return "Reduces travel weariness by " + StringUtils.displayAsPercent(amount);
	}

	@Override
	public LocalizableText getDescriptionText(GameContextService service, Params params) {
		// The amount is formatted before being placed in the text, so the number shown matches the
		// plain description for the same params.
		double amount = params.getDouble("amount", 0.01);
		String textAmount = StringUtils.displayAsPercent(amount);
		return T("Reduces travel weariness by %1$s", textAmount);
	}

}
