/*
 * Does nothing when executed and always reports success. Its only content is getDescription, which
 * returns the "text" parameter, so data can attach display text to a no-op effect.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class EmptyEffect implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("EmptyEffect", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {
		return true;
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return params.getStr("text");
	}
}
