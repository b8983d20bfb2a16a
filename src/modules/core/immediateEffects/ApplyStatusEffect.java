/*
 * Applies one status effect definition, looked up by the "key" param, to the actor with no source
 * entity.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

/**
 * Used to apply a statusEffect
 */
public class ApplyStatusEffect implements ImmediateEffectFactory {

	public ImmediateEffect create() {
		return new ImmediateEffect("apply_status_effect", this);
	}

	public boolean execute(GameContextService context, Entity actor, Params params) {
		String key = params.getStr("key");
		StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafeWithWarning(key);
		if (statusEffect == null) {
			Logger.information("Failed to find status effect '" + key + "'.");
			// A missing definition is only logged and still reports success, so callers cannot
			// tell it apart from an applied effect.
			return true;
		}

		context.statusEffectsService.applyEffectsFromDefinition(actor, null, statusEffect);
		return true;
	}
}
