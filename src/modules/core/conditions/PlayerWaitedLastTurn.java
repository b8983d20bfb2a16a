/*
 * Passes when the player's previous turn ended by resting, as recorded in the player state
 * service's last end-turn reason. The parameters and the default entity are ignored.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerWaitedLastTurn extends Condition {

    @Override
    public String getKey() {
        return "PlayerWaitedLastTurn";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        PlayerStateService playerStateService = service.playerStateService;
        EndTurnReason lastEndTurnReason = playerStateService.lastEndTurnReason;

        // Any other reason, or none recorded, yields false.
        return lastEndTurnReason == EndTurnReason.Rest;
    }

}
