/*
 * Opens the enchanting station screen and marks the "enchanting" skill as discovered. As with the
 * pool, visible enemies block use unless "noUseRestrictions" is set; a blocked use shows an
 * InvalidAction notification and returns false.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.skills.Skills;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.player.PlayerExperienceService;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;

public class PlayerAccessEnchantingTable implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerAccessEnchantingTable", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final GuiCreationService guiCreationService = service.guiCreationService;
        final NotificationService notificationService = service.notificationService;
        final PlayerExperienceService playerExperienceService = service.playerExperienceService;
        final PlayerVisionService playerVisionService = service.playerVisionService;

        final boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);
        final boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);
        // A blocked use returns before the GUI opens or the skill is discovered.
        if (canSeeEnemies && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return false;
        }

        // The station is opened by type, CraftingStationType.Enchanting, and the interacted entity
        // is not passed along.
        guiCreationService.showEnchantingStation(CraftingStationType.Enchanting, false);
        // Discovery runs on every successful use, after the GUI call.
        playerExperienceService.discoverSkill(Skills.get("enchanting"));
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Access Enchanting Table");
    }
}
