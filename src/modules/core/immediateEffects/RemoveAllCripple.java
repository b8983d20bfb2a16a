/*
 * Removes the target entity's cripple status effects, matched by the CrippleActiveStatusEffect
 * class, as the immediate effect "removeallcripple", with a fixed description through
 * JavaScanner.M.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.wounds.CrippleActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class RemoveAllCripple implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removeallcripple", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		// The success flag is the status-effects service's own result, passed straight through
		// instead of being forced to true.
		return services.statusEffectsService.remove(entity, CrippleActiveStatusEffect.class);
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		return JavaScanner.M("Removes all cripple wounds");
	}
}
