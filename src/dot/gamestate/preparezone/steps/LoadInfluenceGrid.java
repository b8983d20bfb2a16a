/*
 * Sets the game's overworld flag from the current zone and, on the overworld, makes the zone's
 * faction influence grid the active one.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.factions.FactionGrid;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class LoadInfluenceGrid implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;

        // Load the influence grid for this area.
        // But skip it if it's not the overworld.
        if (game.currentZone.isOverworld)
        {
            // ClearBattleSummary and ExecuteOverworldEntryCommands read this flag through
            // isOverworld.
            game.isOverworld = true;
            // The overworld test uses game.currentZone, but the grid is taken from context.zone.
            FactionGrid influenceGrid = context.zone.influenceGrid;
            // An overworld zone without a grid stops preparation with an exception instead of
            // continuing.
            if (influenceGrid == null)
                throw new RuntimeException("Null influence grid");
            game.factionInfluenceService.setActiveFactionGrid(influenceGrid);
        }
        else
        {
            game.isOverworld = false;
        }
    }
}
