/*
 * Turns off a toggled ability named by the key param. execute looks up the ability service's
 * wrapper for that key and disables its toggle, returning true even when the key or wrapper is
 * missing. getDescription reads the same key but takes the display name from the ability bank,
 * returning null if either the key or the bank entry is absent.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityWrapper;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class ToggleAbilityOff implements ImmediateEffectFactory {
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("ToggleAbilityOff", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool)
	{
		AbilityService abilityService = contextService.abilityService;
		String abilityKey = tool.getStr("key");
		if (abilityKey == null)
			return true;
		
		// The wrapper comes from the ability service, not from the ability bank used by the
		// description.
		AbilityWrapper abilityWrapper = abilityService.getWrapper(abilityKey);
		if (abilityWrapper == null)
			return true;
		
		abilityService.disableToggle(abilityWrapper);
		return true;
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool)
	{
		String abilityKey = tool.getStr("key");
		if (abilityKey == null)
			return null;

		AbilityData abilityData = AbilityBank.instance.getSafe(abilityKey);
		if (abilityData == null)
			return null;
		
		return "Toggles " + abilityData.name + " ability off";
	}
}
