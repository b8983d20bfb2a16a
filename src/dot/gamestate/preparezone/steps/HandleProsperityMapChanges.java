/*
 * Applies the location's prosperity-driven map changes on entry, spawning or despawning guards
 * first and then opening or closing shops.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.services.prosperity.ProsperityService;

public class HandleProsperityMapChanges implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        GameContextService game = service;
        ProsperityService prosperityService = game.prosperityService;
        OverworldLocation location = context.location;

        // With no location in the context, neither change is made.
        if (location == null)
            return;

        // Shop closing and guard despawning should occur upon entering
        // the map.
        prosperityService.spawnAndDespawnGuards(location);
        // Both calls take only the location, so nothing else is read from the context.
        prosperityService.openAndCloseShops(location);
    }
}
