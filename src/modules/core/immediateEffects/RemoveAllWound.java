/*
 * Removes every status effect the status-effects service classes under the type name "wound", as
 * the immediate effect "removeallwound".
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class RemoveAllWound implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removeallwound", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		// Matching is by the type string, not by class, so a single call covers every wound kind
		// the service groups under "wound".
		return services.statusEffectsService.removeByType(entity, "wound");
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		return JavaScanner.M("Removes all wounds");
	}
}
