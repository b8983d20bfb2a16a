/*
 * A command that places the overworld_campsite_02 feature at the player's current position.
 * Because execute takes no arguments, it reads services from the static
 * GameContextService.serviceLocator. If the feature is not defined, it logs a warning and places
 * nothing. If a feature with that key is already on the tile, it does nothing, so running it again
 * does not stack campsites.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.OverworldMovementService;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;
import dalrovel.map.MapPosition;

import java.util.List;

class PlaceCampAtTile implements ICommand {

    /**
     * A fixed serialVersionUID for this ICommand, which PlaceCamp stores in the overworld data's
     * entry actions.
     */
    private static final long serialVersionUID = 3858331604190813211L;

    @Override
    public void execute() {
        GameContextService serviceLocator = GameContextService.serviceLocator;

        OverworldMovementService overworldMovementService = serviceLocator.overworldMovementService;
        EntityPlacerService entityPlacerService = serviceLocator.entityPlacerService;
        MapRegionService mapRegionService = serviceLocator.mapRegionService;

        MapPosition playerPosition = serviceLocator.player.getMapPosition();

        String featureKey = "overworld_campsite_02";

        Feature campSite = Feature.getSafe(featureKey);
        if (campSite == null) {
            Logger.warning("Failed to find feature " + featureKey);
            return;
        }

        List<Entity> entitiesAtLocation = mapRegionService.getEntitiesAtPosition(playerPosition);
        // Only entities with a feature component are compared, and the match uses the campsite
        // feature's key.
        boolean hasCampSite = entitiesAtLocation.stream()
                .filter(x -> x.featureComponent != null)
                .anyMatch(x -> x.featureComponent.feature.is(campSite.key));
        if (hasCampSite){
            return;
        }

        Entity entity = serviceLocator.entityCreationService.feature(campSite, playerPosition);
        entityPlacerService.placeSimpleEntity(entity);
    }
}
