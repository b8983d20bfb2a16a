/*
 * Finds a tunnel feature entity on one map tile for the tunnel conditions. getTunnelAtLocation
 * asks the MapRegionService for the entities at the position and skips those without a feature
 * component. It returns the first whose feature key is tunnel_partial or tunnel_complete, or null
 * when none matches, including when the tile holds no entities.
 */
package modules.core.behaviors.bloodleech;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;

import dalrovel.map.MapPosition;

import java.util.List;

public class BloodLeechUtil {

    /**
     * Search for entities at {@link MapPosition} and return the first that is a feature and is called "tunnel_partial" or "tunnel_complete"
     */
    public static Entity getTunnelAtLocation(GameContextService gameService, MapPosition position) {

        MapRegionService mapRegionService = gameService.mapRegionService;

        List<Entity> nearbyFeatures = mapRegionService.getEntitiesAtPosition(position);
        for(Entity nearbyFeature : nearbyFeatures) {
            FeatureComponent featureComponent = nearbyFeature.featureComponent;
            if(featureComponent == null) {
                continue;
            }
            Feature feature = featureComponent.feature;
            // Partial and complete tunnels are not told apart, so the caller gets whichever comes
            // first in the list.
            if(feature.key.equals("tunnel_partial") || feature.key.equals("tunnel_complete")) {
                return nearbyFeature;
            } else {
                continue;
            }
        }
        return null;
    }
}
