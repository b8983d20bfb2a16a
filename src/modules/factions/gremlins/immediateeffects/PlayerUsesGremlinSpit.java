/*
 * Handles the player using a gremlin spit feature as a cooking station. The target must carry a
 * feature. Use is refused with an on-screen message when enemies are visible or the player is not
 * next to the feature, unless the "noUseRestrictions" param is set. On success it opens the
 * cooking station window with the "gremlin_spit_use" status effect, discovers the cooking skill,
 * and turns the player to face the feature. execute always returns true, so refusals surface only
 * as notifications.
 */
package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.skills.Skills;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;

public class PlayerUsesGremlinSpit implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerUsesGremlinSpit", this);
    }

    public boolean execute(GameContextService service, Entity entity, Params params) {
        var guiCreationService = service.guiCreationService;
        var movementService = service.movementService;
        var notificationService = service.notificationService;
        var player = service.player;
        var playerExperienceService = service.playerExperienceService;
        var playerVisionService = service.playerVisionService;

        var featureComponent = entity.featureComponent;
        // Non-feature entities are ignored silently rather than reported.
        if (featureComponent == null) return true;
        var feature = featureComponent.feature;
        if (feature == null) return true;

        // Defaults to false; when true, both the enemy check and the distance check are skipped.
        boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);

        var canSeeEnemies = playerVisionService.canSeeEnemies(true);
        if (canSeeEnemies && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return true;
        }

        var playerPosition = player.getMapPosition();
        // The area starts as the feature's full footprint and is then grown by 1, so the player
        // must stand on or right next to any tile of a feature larger than one tile.
        var interactArea = new MapArea(entity.getMapPosition(), entity.getMapSize());
        interactArea = interactArea.expand(1);
        if (!interactArea.contains(playerPosition) && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("You are too far away!"), NotificationType.InvalidAction);
            return true;
        }

        // getSafe's result goes to the window unchecked, so a missing definition is passed through
        // as is.
        var statusEffect = StatusEffectBank.instance.getSafe("gremlin_spit_use");
        guiCreationService.showCookingStation(CraftingStationType.Cooking, LocalizableText.T("Gremlin Spit", GameContextService.LocalizationDescription.__description__("Cooking station.")), statusEffect, false);

        // This runs on every successful use, not only the first.
        playerExperienceService.discoverSkill(Skills.get("cooking"));
        // Facing uses the feature's map position, not its footprint centre.
        movementService.faceEntity(player, entity.getMapPosition());
        return true;
    }

    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
