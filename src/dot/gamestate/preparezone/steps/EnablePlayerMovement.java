/*
 * Turns player movement and path highlighting back on, then puts the player into the Waiting
 * state.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.playerstate.PlayerState;

public class EnablePlayerMovement implements PrepareZoneStep {
    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;

        game.playerMovementService.enableMovement();
        game.highlightPathService.enableHighlighting();

        // The state is set only after both services have been enabled.
        game.playerStateService.setState(PlayerState.Waiting);
    }
}
