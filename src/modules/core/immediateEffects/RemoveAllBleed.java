/*
 * Clears both ordinary and severe bleed status effects from the target entity, as the immediate
 * effect "removeallbleed", and supplies a fixed description through JavaScanner.M.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class RemoveAllBleed implements ImmediateEffectFactory {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removeallbleed", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		// Two removals by class are needed because severe bleed is tracked as a separate effect
		// class from ordinary bleed.
		services.statusEffectsService.remove(entity, BleedActiveStatusEffect.class);
		services.statusEffectsService.remove(entity, SevereBleedActiveStatusEffect.class);
		// Always reports success, even when the entity had no bleed of either kind.
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		return JavaScanner.M("Removes all bleed wounds");
	}
}
