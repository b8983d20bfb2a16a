/*
 * On the overworld only, this step empties the battle summary and then saves the battle service's
 * state; in any other zone it does nothing.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworldevent.battle.BattleService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

/**
 * Remove any content from the battle summary while on the overworld.
 */
public class ClearBattleSummary implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        if (!service.isOverworld)
            return;

        BattleService battleService = service.battleService;
        battleService.clearBattleSummary();
        // Saving after the clear makes the stored state match the emptied summary.
        battleService.saveState();
    }
}
