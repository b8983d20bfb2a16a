/*
 * Passes when some entity near the default entity has a feature whose key equals "featureKey" and
 * lies within "distance" tiles (default 2) by line distance. A missing featureKey fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class FeatureWithinDistance extends Condition {

    @Override
    public String getKey() {
        return "FeatureWithinDistance";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        String featureKey = params.getStr("featureKey",null);
        int distance = params.getInt("distance", 2);
        // The position is read before the featureKey check, so defaultEntity must not be null even
        // when the test would fail.
        MapPosition position = defaultEntity.getMapPosition();

        if(featureKey == null) {
            return false;
        }

        // The region query supplies candidates. The null checks on featureComponent and feature
        // must come before the key comparison. The last filter re-checks line distance against the
        // same limit.
        List<Entity> nearbyFeatures = service.mapRegionService
                .getNearbyEntities(position, distance)
                .stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature != null)
                .filter(x -> x.featureComponent.feature.key.equals(featureKey))
                .filter(x -> x.lineDistanceTo(position) <= distance)
                .collect(Collectors.toList());

        return !nearbyFeatures.isEmpty();
    }

}
