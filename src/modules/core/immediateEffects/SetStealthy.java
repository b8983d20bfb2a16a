/*
 * Turns stealth on or off for a trigger's target by running the matching action. The value
 * parameter, defaulting to true, chooses between the stealth action and the not-stealthy action. A
 * missing target makes execute return false.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;

import modules.core.actions.SetNotStealthy;

public class SetStealthy implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("SetStealthy", this);
	}

	@Override
	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		Entity target = TriggerUtil.getTarget(services, entity, parameters);
		if ( target == null ) return false;

		boolean valueParam = parameters.getBoolean("value", true);
		if ( valueParam )
		{
			// The full package name is needed because the simple name SetStealthy refers to this
			// class.
			modules.core.actions.SetStealthy action = new modules.core.actions.SetStealthy();
			action.execute(target, services);
		}
		else
		{
			SetNotStealthy action = new SetNotStealthy();
			action.execute(target, services);
		}

		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params parameters)
	{
		return null;
	}
}
