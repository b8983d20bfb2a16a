/*
 * Counts the feature entities beside the target whose feature key starts with the "key" param. It
 * searches the target's map position through the map region service.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.quantifiers.Quantifier;
import dot.mapregion.MapRegionService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class CountAdjacentFeature implements Quantifier {

    @Override
    public String getKey() {
        return "CountAdjacentFeature";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        Entity targetEntity = TriggerUtil.getTarget(game, source, params);
        if (targetEntity == null) {
            return 0;
        }

        String key = params.getStr("key");
        if (key == null) {
            return 0;
        }

        MapRegionService mapRegionService = game.mapRegionService;
        MapPosition position = targetEntity.getMapPosition();
        if (position == null) {
            return 0;
        }

        // The radius-2 query only gathers candidates. The distance filter then keeps line distance
        // 1 or less, so a feature on the target's own tile (distance 0) counts. Prefix matching
        // lets key "door" match "door_open".
        return mapRegionService
                .getNearbyEntities(position, 2).stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> { return x.mapSpatialComponent.lineDistanceTo(position.x, position.y) <= 1; })
                .filter(x -> x.featureComponent.feature.key.startsWith(key))
                .count();
    }

}
