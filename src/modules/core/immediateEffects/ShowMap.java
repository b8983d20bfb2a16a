/*
 * Immediate effect that opens the world map through the GUI creation service. It ignores the actor
 * and the params, always returns true and supplies no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class ShowMap implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ShowMap", this);
	}

	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		// Show world map
		context.guiCreationService.showWorldMap();
		return true;
	}

	@Override
	public String getDescription(GameContextService context, Params params) {
		return null;
	}

}
