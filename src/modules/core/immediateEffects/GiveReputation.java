/*
 * Changes the player's standing with a faction named in the effect parameters, optionally with
 * overhead text. The faction key must be present and must resolve through FactionBank, and the
 * amount must be non-zero. The change is then recorded under the Combat action type, whatever
 * triggered it. Any rejected input returns false with nothing changed; a recorded change returns
 * true.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.gui.DefinedColors;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class GiveReputation implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("GiveReputation", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        OverheadTextService overheadTextService = service.overheadTextService;
        ReputationService reputationService = service.reputationService;
        
        // A missing faction key is logged and rejected before any lookup.
        String factionKey = params.getStr("faction", null);
        if (factionKey == null)
        {
            Logger.information("Attempt to give reputation with no faction specified.");
            return false;
        }
        
        Faction faction = FactionBank.instance.getSafe(factionKey);
        if (faction == null)
        {
            Logger.information("Attempt to give reputation to unknown faction: " + factionKey);
            return false;
        }
        
        // Zero, which is also the default when "amount" is absent, is rejected without logging;
        // negative amounts pass and count as a loss.
        int amount = params.getInt("amount", 0);
        if (amount == 0)
            return false;
        
        // Whatever reason string is given, or the default phrase, is wrapped as LocalizableText.
        String reasonParam = params.getStr("reason", M("unknown reasons"));
        LocalizableText reason = LocalizableText.T(reasonParam);
        
        reputationService.addReputation(ReputationActionType.Combat, faction.id, reason, amount);
        
        // For example, amount -5 with showOverhead true shows "Lost Reputation" in the warning
        // colour, while amount 5 shows "Gained Reputation" in the default colour.
        boolean showOverhead = params.getBoolean("showOverhead", false);
        if (showOverhead)
        {
            if (amount < 0)
                overheadTextService.createOverheadText(L("Lost Reputation"), DefinedColors.WarningText);
            else
                overheadTextService.createOverheadText(L("Gained Reputation"));
        }            
        
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }
}
