package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.playerstate.PlayerState;

/// <summary>
/// Stop movement processing if the player's movement is disabled,
/// and put the player back into the Waiting state.
/// </summary>
public class HandleMovementDisabled implements StartTurnAction {

    private final GameContextService service;

    public HandleMovementDisabled(GameContextService service) {
        this.service = service;
    }

    /**
     * Any MovementDisabled modifier blocks path movement for the turn. The state is also forced
     * back to Waiting, so control returns to the player instead of the path continuing.
     */
    @Override
    public void execute(StartTurnContext context) {
        var player = service.player;

        var playerStats = player.statsComponent;
        var movementIsDisabled = playerStats.hasAny(DefinedStatModifiers.MovementDisabled);

        if (movementIsDisabled) {
            context.stopMovementProcessing = true;
            service.playerStateService.setState(PlayerState.Waiting);
        }
    }
}
