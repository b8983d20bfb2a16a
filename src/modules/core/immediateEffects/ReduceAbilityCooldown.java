/*
 * Advances ability cooldowns by repeatedly calling AbilityService's per-turn cooldown update. Only
 * a player source is affected. Both description methods read the same amount param with a default
 * of 1, so what they show matches what execute does.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import static dot.GameContextService.LocalizationDescription.__description__;

public class ReduceAbilityCooldown implements ImmediateEffectFactory
{

    public ReduceAbilityCooldown()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("ReduceAbilityCooldown", this);
    }

    public boolean execute(GameContextService service, Entity source, Params params)
    {

        // A non-player source returns false with no cooldown change.
        if (!source.isPlayer()) return false;

        final int amount = params.getInt("amount", 1);

        AbilityService abilityService = service.abilityService;
        // Each updateCooldowns call counts as one turn, so an amount of 3 makes three calls. An
        // amount of zero or less makes no calls but still returns true.
        for (int x = 0; x < amount; x++)
            abilityService.updateCooldowns();
        return true;
    }

    public String getDescription(GameContextService service, Params params)
    {
        final int amount = params.getInt("amount", 1);
        return "Reduce all ability cooldowns by " + amount + " turns";
    }

    public LocalizableText getDescriptionText(GameContextService service, Params params)
    {
        final int amount = params.getInt("amount", 1);
        LocalizableText text = LocalizableText.T("Reduce all ability cooldowns by %1$s turns",
                __description__("%1$s is the number of turns, e.g. \"5\"."), amount);
        return text;
    }


}
