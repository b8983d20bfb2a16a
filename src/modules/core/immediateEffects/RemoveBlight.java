/*
 * Removes up to "count" blight wounds (default 1) from the target entity, matched by the
 * BlightActiveStatusEffect class, as the immediate effect "removeblight". Both description methods
 * build "Removes" plus the pluralized count from the same parameter.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.wounds.BlightActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class RemoveBlight implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removeblight", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var count = params.getInt("count", 1);
		// The count limit is applied by the status-effects service, and its boolean result is
		// returned unchanged as the effect's success.
		return services.statusEffectsService.remove(entity, count, BlightActiveStatusEffect.class);
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		var count = params.getInt("count", 1);
		
		return "Removes " + StringUtils.pluralize(count, "blight wound");
	}
	
	@Override
	public LocalizableText getDescriptionText(GameContextService services, Params params) {
		var count = params.getInt("count", 1);
		
		// The template shares the "N_type_wounds" localization key with the other single-type
		// wound removals. Only the pluralized wound name differs.
		return LocalizableText.T("Removes %1$s_::_N_type_wounds",
				GameContextService.LocalizationValue.__value__("Removes %1$s"),
				GameContextService.LocalizationDescription.__description__("%1$s is text of the number of wounds of a particular type, e.g. \"2 Burn wounds\".\n"),
				LocalizableText.T("blight wound").pluralize(count)
		);
	}
}
