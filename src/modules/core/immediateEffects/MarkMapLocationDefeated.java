/*
 * Marks the overworld location under the player as defeated, swaps its feature entity for a
 * "_defeated" variant, and announces this with a sound and two messages. A missing location
 * entity, component or data returns false. An already defeated location returns true without
 * repeating anything.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.map.ZoneCache;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class MarkMapLocationDefeated implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        // Registered under a snake_case key, unlike the other effects' names.
        return new ImmediateEffect("mark_map_location_defeated", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity source, Params params) {
        var entityCreationService = gameContextService.entityCreationService;
        var soundService = gameContextService.soundService;
        var notificationService = gameContextService.notificationService;
        var overworldMovementService = gameContextService.overworldMovementService;

        int overworldZoneId = gameContextService.overworldData.overworldZoneId;
        var zone = ZoneCache.instance.get(overworldZoneId);
        var map = zone.map;

        MapPosition playerPosition = null;
        // In the overworld the player's live position is used; otherwise the stored overworld
        // player position is used.
        if (gameContextService.isOverworld) {
            playerPosition = gameContextService.player.getMapPosition();
        } else {
            playerPosition = gameContextService.overworldData.playerPosition;
        }

        var locationEntity = overworldMovementService.getLocationAtTileSafe(playerPosition);
        if (locationEntity == null) return false;

        var locationComponent = locationEntity.overworldLocationComponent;
        if (locationComponent == null) return false;

        var locationData = locationComponent.overworldLocation;
        if (locationData == null) return false;

        // The early return keeps the feature swap and notifications from running twice.
        if (locationData.isDefeated) {
            return true; // Already defeated
        }

        // Mark as Defeated
        locationData.isDefeated = true;

        // Update Feature Entity
        var featureComp = locationEntity.featureComponent;
        // A feature keyed "crypt" is swapped for "crypt_defeated". Locations without a feature
        // skip the swap but are still marked defeated.
        if (featureComp != null && featureComp.feature != null) {
            String defeatedKey = featureComp.feature.key + "_defeated";
            entityCreationService.swapFeature(locationEntity, defeatedKey);
        }

        // Notification
        soundService.playSound("special_click_26");
        notificationService.addMessage(GameContextService.L("Dungeon Defeated"), NotificationType.Special);
        notificationService.addMessage(GameContextService.L("This dungeon has been defeated and will no longer exert influence."), NotificationType.Special);

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }
}
