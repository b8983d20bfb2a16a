/*
 * Measures the line distance from the resolved target to the closest enemy that the source can
 * see. It returns 0 when there is no target, no visible enemy or no enemy position.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class DistanceToClosestVisibleEnemy implements Quantifier {

    @Override
    public String getKey() {
        return "DistanceToClosestVisibleEnemy";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {

        Entity target = TriggerUtil.getTarget(game, source, params);
        if (target == null) {
            return 0;
        }

        // Visibility is judged from the source's line of sight, not the target's. The enemy used
        // may therefore not be the one nearest the target.
        Entity enemy = source.lineOfSightComponent.getClosestVisibleEnemy(game);

        if (enemy != null) {
            MapPosition enemyPosition = enemy.getMapPosition();
            if (enemyPosition == null) {
                return 0;
            }

            return target.lineDistanceTo(enemyPosition);
        }

        return 0;
    }

}
