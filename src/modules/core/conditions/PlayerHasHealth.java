/*
 * Compares the player's life against a threshold. "lessthan" is checked first with a strict
 * comparison, then "lessThanOrEqualPercent" is checked against the life percent. When neither key
 * is given, the condition fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerHasHealth extends Condition {

    @Override
    public String getKey() {
        return "PlayerHasHealth";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        LifeComponent lifeComponent = service.player.lifeComponent;

        Integer lessThan = params.getInt("lessthan");
        if (lessThan != null) {
            return lifeComponent.getLife() < lessThan;
        }

        Double lessThanOrEqualPercent = params.getDouble("lessThanOrEqualPercent");
        if (lessThanOrEqualPercent != null) {
            // Inclusive bound, so a percent exactly equal to the threshold passes.
            return lifeComponent.getLifePercent() <= lessThanOrEqualPercent;
        }

        return false;
    }

}
