/*
 * Passes when the player's equipment component reports empty hands. The parameters and the default
 * entity are not used.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerIsUnarmed extends Condition {

    @Override
    public String getKey() {
        return "PlayerIsUnarmed";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        Entity player = service.player;
        return player.equipmentComponent.isEmptyHands();
    }

}
