/*
 * Opens the plain cooking screen when the player uses a cooking station. execute returns true
 * early if the object lacks a feature component or feature. Unless the noUseRestrictions param is
 * true, it refuses with an invalid-action message when enemies are seen or when the player is
 * outside the station's area grown by expand(1). A successful use turns the player to the station,
 * opens the Cooking screen with no title or status effect and marks cooking as discovered.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.player.PlayerExperienceService;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlayerUsesCookingStation implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerUsesCookingStation", this);
    }

    @Override
    public boolean execute(GameContextService context, Entity object, Params params) {

        Entity player = context.player;
        PlayerVisionService playerVisionService = context.playerVisionService;
        NotificationService notificationService = context.notificationService;
        GuiCreationService guiCreationService = context.guiCreationService;
        EntityMovementService movementService = context.movementService;
        PlayerExperienceService playerExperienceService = context.playerExperienceService;

        FeatureComponent featureComponent = object.featureComponent;

        // Both early exits report true without a message, the same value the refusals below
        // return.
        if (featureComponent == null) return true;

        Feature feature = featureComponent.feature;
        if (feature == null) return true;

        boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);

        boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);

        // Checked before distance, so a far-away player with enemies in view gets the enemies
        // message.
        if (canSeeEnemies && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return true;
        }

        MapPosition playerPosition = player.getMapPosition();
        MapArea interactArea = new MapArea(object.getMapPosition(), object.getMapSize());
        interactArea = interactArea.expand(1);
        if (!interactArea.contains(playerPosition) && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("You are too far away!"), NotificationType.InvalidAction);
            return true;
        }

        // The player turns before the screen opens. The camp stove and fire do these two steps in
        // the reverse order.
        movementService.faceEntity(player, object.getMapPosition());

        guiCreationService.showCookingStation(CraftingStationType.Cooking, false);

        playerExperienceService.discoverSkill(Skills.get("cooking"));

        return true;
    }

    @Override
    public String getDescription(GameContextService context, Params params) {
        return null;
    }

}
