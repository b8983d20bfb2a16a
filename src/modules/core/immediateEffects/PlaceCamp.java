/*
 * Builds a campsite around the player: a survival bed, a campfire, and a small chest that uses the
 * PlayerAccessStorage interaction. It then adds a PlaceCampAtTile command to the overworld data's
 * one-time entry actions. Preconditions are checked in order, and each failure posts an
 * InvalidAction notification and returns false. The zone's dungeon must exist and be wilderness,
 * no enemies may be visible, the 5x5 area must be clear, and all three features plus the storage
 * interaction must exist. Every lookup happens before the first placement, so a failed check
 * leaves the map unchanged.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceCamp implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("place_camp", this);
    }

    public boolean execute(GameContextService serviceLocator, Entity sourceEntity, Params params) {
        NotificationService notificationService = serviceLocator.notificationService;
        EntityPlacerService entityPlacerService = serviceLocator.entityPlacerService;
        EntityCreationService entityCreationService = serviceLocator.entityCreationService;
        Entity player = serviceLocator.player;
        MapPosition playerPosition = serviceLocator.player.getMapPosition();
        TileMap activeMap = serviceLocator.activeMap;

        // A null dungeon key, an unknown dungeon and a non-wilderness dungeon all show the same
        // message.
        String dungeonKey = serviceLocator.currentZone.dungeonKey;
        if (dungeonKey == null) {
            notificationService.addMessage(GameContextService.L("Campsites can only be placed in the wilderness."), NotificationType.InvalidAction);
            return false;
        }

        Dungeon dungeon = DungeonBank.instance.getSafe(dungeonKey);
        if (dungeon == null){
            notificationService.addMessage(GameContextService.L("Campsites can only be placed in the wilderness."), NotificationType.InvalidAction);
            return false;
        }

        if (!dungeon.isWilderness) {
            notificationService.addMessage(GameContextService.L("Campsites can only be placed in the wilderness."), NotificationType.InvalidAction);
            return false;
        }

        boolean canSeeEnemies = serviceLocator.playerVisionService.canSeeEnemies(false);
        if (canSeeEnemies){
            notificationService.addMessage(GameContextService.L("Campsite cannot be placed while enemies are nearby."), NotificationType.InvalidAction);
            return false;
        }

        // Shifting by -2,-2 makes the 5x5 walkability check centred on the player. For a player at
        // (10,10), it covers x and y from 8 to 12.
        MapPosition start = playerPosition.shift(-2, -2);
        boolean isClear = activeMap.isWalkable(start.x, start.y, player, 5, 5);

        if (!isClear){
            notificationService.addMessage(GameContextService.L("Cannot place. The 5x5 surrounding area must be clear."), NotificationType.InvalidAction);
            return false;
        }

        Feature bed = Feature.getSafe("survivalbed");
        if (bed == null){
            notificationService.addMessage(GameContextService.L("Failed to place campsite. Object does not exist."), NotificationType.InvalidAction);
            return false;
        }

        Feature campfire = Feature.getSafe("campfire");
        if (campfire == null){
            notificationService.addMessage(GameContextService.L("Failed to place campsite. Object does not exist."), NotificationType.InvalidAction);
            return false;
        }

        Feature chest = Feature.getSafe("smallchest");
        if (chest == null){
            notificationService.addMessage(GameContextService.L("Failed to place campsite. Object does not exist."), NotificationType.InvalidAction);
            return false;
        }

        ImmediateEffect chestInteraction = ImmediateEffectBank.instance.getSafe("PlayerAccessStorage");
        if (chestInteraction == null){
            notificationService.addMessage(GameContextService.L("Failed to place campsite. Object does not exist."), NotificationType.InvalidAction);
            return false;
        }

        // Offsets from the player are bed (-1,-1), campfire (0,1) and chest (1,-1), all inside the
        // checked 5x5 area and none on the player's own tile.
        MapPosition bedPosition = playerPosition.shift(-1,-1);
        Entity bedEntity = entityCreationService.feature(bed, bedPosition);
        entityPlacerService.placeSimpleEntity(bedEntity);

        MapPosition campfirePosition = playerPosition.shift(0,1);
        Entity campFireEntity = entityCreationService.feature(campfire, campfirePosition);
        entityPlacerService.placeSimpleEntity(campFireEntity);

        MapPosition chestPosition = playerPosition.shift(1, -1);
        // Only the chest gets an interaction, so using it triggers PlayerAccessStorage.
        Entity chestEntity = entityCreationService.feature(chest, chestPosition, chestInteraction);
        entityPlacerService.placeSimpleEntity(chestEntity);

        // The invalidate call comes after the chest is placed, so the storage service is reset
        // with the new chest already on the map.
        serviceLocator.nearbyStorageService.invalidate();

        serviceLocator.soundService.playSound("hammer_build");

        // The list is created on first use, since overworld data may not have one yet.
        if (serviceLocator.overworldData.oneTimeEntryActions == null){
            serviceLocator.overworldData.oneTimeEntryActions = new ArrayList<>();
        }

        // The command is not run here. When executed later, it places the overworld campsite
        // feature at the player's position at that time.
        serviceLocator.overworldData.oneTimeEntryActions.add(new PlaceCampAtTile());

        return true;
    }

    public String getDescription(GameContextService serviceLocator, Params params) {
        return null;
    }
}
