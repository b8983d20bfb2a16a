/*
 * Passes only while the player state service reports the PlayerAttacking state. The target entity
 * and the parameters are ignored.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerIsAttacking extends Condition {

    @Override
    public String getKey() {
        return "PlayerIsAttacking";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        PlayerStateService playerStateService = service.playerStateService;
        // The state is read at the moment of the test, and any other state value yields false.
        PlayerState state = playerStateService.getState();

        if (state == PlayerState.PlayerAttacking) {
            return true;
        }

        return false;
    }

}
