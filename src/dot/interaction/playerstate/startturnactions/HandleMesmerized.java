/*
 * At turn start, flags the shared context to skip the remaining movement handling while the player
 * is mesmerized, and leaves the context untouched otherwise.
 */
package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerState;

public class HandleMesmerized implements StartTurnAction {

    private final GameContextService service;

    public HandleMesmerized(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(StartTurnContext context) {
        var currentState = service.playerStateService.getState();
        var isMesmerized = currentState == PlayerState.PlayerMesmerized;
        if (isMesmerized) {
            context.stopMovementProcessing = true;
        }
    }
}
