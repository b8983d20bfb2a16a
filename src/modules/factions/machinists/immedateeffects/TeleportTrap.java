/*
 * Teleports the entity that set off a blue temple trap to another blue trap nearby. Candidates are
 * "temple_blue_trap" features within 80 of the entity that are not at the entity's own position.
 * One is picked at random and deactivated, and the entity is moved onto it with moveEntity. For
 * the player, the path, highlight and camera slide are cleared, the camera is centred on the new
 * spot, vision is refreshed and a combat message is posted.
 */
package modules.factions.machinists.immedateeffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class TeleportTrap implements ImmediateEffectFactory {


    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("teleport_Trap",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        MapRegionService mapRegionService = service.mapRegionService;
        EntityMovementService movementService = service.movementService;
        CameraManager cameraManager = service.cameraManager;
        PlayerVisionService visionService = service.playerVisionService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        NotificationService notificationService = service.notificationService;

        MapPosition entityPosition = entity.getMapPosition();

        // other blue traps nearby are the possible destinations
        List<Entity> destinations = mapRegionService.getNearbyEntities(entityPosition,80).stream()
          .filter(x -> x.featureComponent != null)
          .filter(x -> x.featureComponent.feature.is("temple_blue_trap"))
          .filter(x -> !x.getMapPosition().isEqualTo(entityPosition))
          .collect(Collectors.toList());

        Entity selected = Utils.randomItem(destinations);

        // No destination, as when this is the only blue trap in range, leaves the entity where it
        // is.
        if(selected == null){
            return true;
        }

        // disable the trap we teleported to
        entityPlacerService.deactivateTrap(selected);

        // entity teleport to new destination
        MapPosition location = selected.getMapPosition();
        movementService.moveEntity(service.activeMap,entity,location.x,location.y);
        if(entity.isPlayer()){
            service.playerMovementService.clearPath();
            service.highlightPathService.clearHighlightPath();
            service.cameraSlideService.cancel();

            cameraManager.centerCamera(location.x, location.y);
            visionService.refreshFieldOfView();
            visionService.refreshVisibleEntities();
            notificationService.addMessage(GameContextService.L("Blue Temple Trap teleports you."),NotificationType.Combat);
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
