/*
 * Sets or clears the untargetable flag on a trigger target's alignment component from the value
 * parameter. Each early exit leaves the entity unchanged and still returns true: no target, no
 * value, or no alignment component. Only the last of these logs a warning.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;

public class SetUntargetable implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("SetUntargetable", this);
	}

	@Override
	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		Entity target = TriggerUtil.getTarget(services, entity, parameters);
		if ( target == null ) return true;

		// The null default tells an omitted value apart from false, so omitting it changes
		// nothing.
		Boolean value = parameters.getBoolean("value", null);
		if ( value == null ) return true;

		AlignmentComponent alignmentComponent = target.alignmentComponent;
		if ( alignmentComponent == null )
		{
			Logger.warning("Attempt to set untargetable on entity without an alignment component");
			return true;
		}

		alignmentComponent.untargetable = value;
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params parameters)
	{
		return null;
	}
}
