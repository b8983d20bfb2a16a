/*
 * Opens the cooking screen for a camp stove, passing a Cooking Pot title and the cooking_pot_use
 * status effect definition. execute skips objects without a feature. It refuses with a message if
 * enemies are seen or the player stands outside the stove's footprint grown by expand(1), and the
 * noUseRestrictions param bypasses both refusals. It then opens the screen, marks cooking as
 * discovered and turns the player toward the stove, in that order.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.StatusEffectDefinition;
import dot.data.skills.Skills;
import dot.data.statuseffects.StatusEffectBank;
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
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlayerUsesCampStove implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerUsesCampStove", this);
    }

    @Override
    public boolean execute(GameContextService context, Entity object, Params params) {

        GuiCreationService guiCreationService = context.guiCreationService;
        EntityMovementService movementService = context.movementService;
        NotificationService notificationService = context.notificationService;
        Entity player = context.player;
        PlayerExperienceService playerExperienceService = context.playerExperienceService;
        PlayerVisionService playerVisionService = context.playerVisionService;

        FeatureComponent featureComponent = object.featureComponent;

        if (featureComponent == null) return true;

        Feature feature = featureComponent.feature;
        if (feature == null) return true;


        // Read once and tested in both checks below. With the flag set, neither enemies nor
        // distance can block use.
        boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);

        boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);

        if (canSeeEnemies && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return true;
        }

        MapPosition playerPosition = player.getMapPosition();
        MapArea interactArea = new MapArea(object.getMapPosition(), object.getMapSize());
        interactArea = interactArea.expand(1);
        // Tests the player's current tile against an area that starts from the stove's full map
        // size before widening, so the stove's size matters.
        if (!interactArea.contains(playerPosition) && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("You are too far away!"), NotificationType.InvalidAction);
            return true;
        }

        // The result goes to the screen with no null check here, so the screen receives whatever
        // getSafe yields for this key.
        StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe("cooking_pot_use");
        guiCreationService.showCookingStation(CraftingStationType.Cooking, LocalizableText.T("Cooking Pot"), statusEffect, false);

        playerExperienceService.discoverSkill(Skills.get("cooking"));

        // Facing happens after the screen opens, whereas the brewing and cooking stations face
        // first.
        movementService.faceEntity(context.player, object.getMapPosition());

        return true;
    }

    @Override
    public String getDescription(GameContextService context, Params params) {
        return null;
    }
}
