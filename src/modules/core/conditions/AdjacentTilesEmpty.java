/*
 * Checks that enough tiles around a target are walkable. The target comes from
 * TriggerUtil.getTarget, and "orthogonal" chooses between only orthogonal neighbours or all
 * neighbours. The test passes when at least "minimum" (default 1) of those tiles are walkable on
 * the active map. A minimum of zero or less, or a null target, passes without looking at tiles.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class AdjacentTilesEmpty extends Condition {

    @Override
    public String getKey() {
        return "AdjacentTilesEmpty";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        TileMap map = service.activeMap;

        int minimum = params.getInt("minimum", 1);

        if (minimum <= 0) {
            return true;
        }

        Entity target = TriggerUtil.getTarget(service, defaultEntity, params);
        if (target == null) {
            return true;
        }

        boolean orthogonal = params.getBoolean("orthogonal", false);

        MapPosition targetPosition = target.getMapPosition();
        ArrayList<MapPosition> checkTiles = MapUtil.getAdjacentTiles(targetPosition.x, targetPosition.y, orthogonal);
        // Counting starts from every neighbour being empty and only ever goes down. The check
        // after each tile can therefore fail as soon as the count drops below minimum. For
        // example, with 8 neighbours and minimum 6, the third blocked tile brings the count to 5
        // and fails. An empty tile list passes.
        int emptyAdjacentTiles = checkTiles.size();
        for (MapPosition tile : checkTiles) {
            if (!map.isWalkable(tile.x, tile.y)) {
                emptyAdjacentTiles--;
            }
            if (emptyAdjacentTiles < minimum) {
                return false;
            }
        }

        return true;
    }
}
