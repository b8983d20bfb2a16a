/*
 * Passes when the player lies within a straight-line distance of the trigger's default entity. The
 * limit is the integer "distance" parameter, which defaults to 1.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerIsNearby extends Condition {

    @Override
    public String getKey() {
        return "PlayerIsNearby";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        int checkDistance = params.getInt("distance", 1);
        double playerDistance = defaultEntity.lineDistanceTo(service.player);
        
        // Inclusive, so a player exactly at the limit passes.
        return playerDistance <= checkDistance;
    }

}
