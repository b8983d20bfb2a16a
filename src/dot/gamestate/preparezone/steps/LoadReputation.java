package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

/**
 * Refreshes reputation effects for the entered location and resets zone hate on every zone
 * preparation.
 */
public class LoadReputation implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        GameContextService game = service;

        // Refresh what our reputation is like here.
        game.reputationService.refreshReputationEffects(context.location);

        // Reset hate to build as we traverse again.
        game.reputationService.resetZoneHate();
    }
}
