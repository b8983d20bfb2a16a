/*
 * Switches screen-wide render effects from trigger parameters. The wobble and dream-tint flags are
 * each applied only when present, and each change is followed by setRenderZoneToCurrent. An absent
 * flag leaves its current setting untouched.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.rendereffects.RenderEffectsService;

import dalrovel.Params;

public class SetRenderEffect implements ImmediateEffectFactory
{
	public ImmediateEffect create() { return new ImmediateEffect("SetRenderEffect", this); }

	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		final RenderEffectsService renderEffectsService = services.renderEffectsService;

		// The null default lets an absent parameter be told apart from an explicit false.
		Boolean wobble = parameters.getBoolean("wobble", null);
		if (wobble != null)
		{
			renderEffectsService.wobbleEnabled = wobble;
			renderEffectsService.setRenderZoneToCurrent();
		}

		Boolean dreamTint = parameters.getBoolean("dreamTint", null);
		if (dreamTint != null)
		{
			renderEffectsService.dreamTintEnabled = dreamTint;
			renderEffectsService.setRenderZoneToCurrent();
		}

		return true;
	}

	public String getDescription(GameContextService services, Params parameters) { return null; }
}
