/*
 * Adds elapsed game ticks to each behavior entity's tick counter, scaled down the farther the
 * entity is from the player's map position. Entities with no behavior component, a null behavior,
 * or runEveryTurn set are skipped and get nothing. Within 30 tiles, inclusive, the full amount is
 * added. Beyond that, the share of ticks belonging to the distance past 30 is multiplied by a
 * factor that falls with the logarithm of that excess, and the rest is added unchanged.
 */
package dot.gametick;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GameTickService {
    private GameContextService service;

    public GameTickService(GameContextService service) {
        this.service = service;
    }

    public void addGameTicks(double ticks) {
        ArrayList<Entity> entities = EntityManager.instance.getBehaviorEntities();
        MapPosition playerPosition = service.player.getMapPosition();
        int decreasedTickAmt = (int) Math.round(ticks * 0.2);
        int farDistance = 100;
        int farDistanceSq = farDistance * farDistance;

        for (Entity entity : entities) {
            var behavior = entity.mapBehaviorComponent;
            if (behavior == null || behavior.behavior == null || behavior.runEveryTurn) continue;

            double distance = entity.getMapPosition().distanceTo(playerPosition);
            if (distance <= 30) {
                behavior.gameTicks += ticks;
            } else {
                // Beyond 30 tiles, the share of ticks for the distance past 30 is scaled by a logarithmic factor
                double distanceOver30 = distance - 30;
                // Example: at distance 60 with 100 ticks, reducePortion is 0.5 and the factor is
                // about 0.566, so 50 + 28.3 = 78.3, which the int cast truncates to 78.
                double reducePortion = distanceOver30 / distance;
                double reduceScaleFactor = (0.995471 - 0.126279 * Math.log(distanceOver30));
                double nonReducedAmount = (1.0 - reducePortion) * ticks;
                double reducedAmount = reducePortion * ticks * reduceScaleFactor;
                double reducedTicks = nonReducedAmount + reducedAmount;
                behavior.gameTicks += (int) reducedTicks;
            }
        }
    }
}
