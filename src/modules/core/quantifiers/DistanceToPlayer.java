/*
 * Returns the line distance from the player to the resolved target as a whole number, or 0 when no
 * target resolves.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class DistanceToPlayer implements Quantifier {

    @Override
    public String getKey() {
        return "DistanceToPlayer";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        Entity player = game.player;

        Entity target = TriggerUtil.getTarget(game, source, params);
        if (target == null) {
            return 0;
        }

        MapPosition targetPosition = target.getMapPosition();
        // The int cast drops the fraction, so a distance of 2.9 is reported as 2.
        int distance = (int) player.lineDistanceTo(targetPosition);
        return distance;
    }

}
