/*
 * Immediate effect registered under "removefrostbite" that strips frostbite wounds from the entity
 * it is given. One "count" parameter, defaulting to 1, drives the removal and both descriptions,
 * so the text shown matches the amount removed. execute hands the count and the frostbite
 * status-effect class to the status effects service and returns that service's result unchanged.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.wounds.FrostbiteActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizablePluralize;
import dalrovel.localization.LocalizableText;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;
import static dalrovel.localization.LocalizableText.T;

public class RemoveFrostbite implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removefrostbite", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		// A missing count falls back to 1; no range check is made here, so zero or negative counts
		// reach the service as given.
		int count = params.getInt("count", 1);
		return service.statusEffectsService.remove(entity, count, FrostbiteActiveStatusEffect.class);
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		int count = params.getInt("count", 1);
		return "Removes " + StringUtils.pluralize(count, "frostbite wound");
	}
	
	@Override
	public LocalizableText getDescriptionText(GameContextService service, Params params) {

		int count = params.getInt("count", 1);
		LocalizablePluralize woundText = T("frostbite wound").pluralize(count);

		// The same key and translator description are used by the cripple and poison removers, so
		// all three share one entry and only the pluralized wound text differs.
		LocalizableText text = T("Removes %1$s_::_N_type_wounds", 
				__value__("Removes %1$s"),
				__description__("%1$s is text of the number of wounds of a particular type, e.g. \"2 Burn wounds\".\n"),
				woundText);

		return text;
	}

}
