/*
 * Asks the player vision service how many enemies are within "distance" (default 1). That count is
 * compared with "enemies" (default 1): exactly equal when "exact" is set, otherwise at least that
 * many.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;

public class EnemiesNearby extends Condition {

    @Override
    public String getKey() {
        return "EnemiesNearby";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        PlayerVisionService playerVisionService = service.playerVisionService;
        int enemies = params.getInt("enemies", 1);
        int distance = params.getInt("distance", 1);

        int nearby = playerVisionService.nearbyEnemies(distance);

        boolean exact = params.getBoolean("exact", false);
        // With the defaults, any single enemy within distance 1 passes. With exact set and enemies
        // 0, the test passes only when no enemy is nearby.
        if (exact) {
            return nearby == enemies;
        } else {
            if (nearby >= enemies) {
                return true;
            }
        }
        return false;
    }
}
