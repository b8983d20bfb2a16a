/*
 * Recomputes the player entity's stats through RefreshStatsService, with no params and no
 * conditions. Other effects can trigger it whenever player stats may have changed.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class RefreshPlayerStats implements ImmediateEffectFactory
{


    public RefreshPlayerStats()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("RefreshPlayerStats", this);
    }

    /**
     * Always refreshes the player taken from the context, not the source entity passed in, and
     * always returns true.
     */
    public boolean execute(GameContextService service, Entity source, Params params)
    {
        Entity player = service.player;
        RefreshStatsService refreshStatsService = service.refreshStatsService;
        refreshStatsService.refreshStats(player);
        return true;
    }

    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }


}
