/*
 * Treats as a stun any active status effect that disables abilities, interaction or movement, and
 * removes all such effects from the entity except the over-encumbered effect. It is registered as
 * the immediate effect "removeallstuns".
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import java.util.stream.Collectors;

import modules.core.statusEffects.OverEncumberedActiveStatusEffect;

public class RemoveAllStuns implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("removeallstuns", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var statusEffectComponent = entity.statusEffectComponent;
		// An entity without a status-effect component has nothing to clear, so the effect reports
		// failure.
		if (entity.statusEffectComponent == null) return false;
		
		// The matches are collected into a separate list before removing anything, so the removals
		// do not change the collection the stream is still reading. A single matching modifier of
		// any of the three disable types is enough to count an effect.
		var abilityDisables = statusEffectComponent.activeStatusEffects.statusEffects.stream()
				.filter(x -> x.modifiers.stream().anyMatch(y -> y.type == DefinedStatModifiers.AbilitiesDisabled || y.type == DefinedStatModifiers.InteractionDisabled || y.type == DefinedStatModifiers.MovementDisabled))
				.filter(x -> !(x instanceof OverEncumberedActiveStatusEffect))
				.collect(Collectors.toList());
		
		for (var ability : abilityDisables) {
			services.statusEffectsService.remove(entity, ability);
		}
		
		// Returns true even when no matching effect was found.
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		return JavaScanner.M("Removes all stuns");
	}
}
