/*
 * Opens the enchanting pool screen for the interacted entity. If the player can see enemies and
 * "noUseRestrictions" is not set, it instead shows an InvalidAction notification and returns
 * false.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;

public class PlayerAccessEnchantingPool implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("player_access_enchanting_pool", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final GuiCreationService guiCreationService = service.guiCreationService;
        final PlayerVisionService playerVisionService = service.playerVisionService;
        final NotificationService notificationService = service.notificationService;

        final boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);
        // The enemy check runs even when restrictions are off; its result is then ignored.
        final boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);

        // Example: with enemies visible and noUseRestrictions true, the condition is false and the
        // pool still opens.
        if (canSeeEnemies && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return false;
        }

        // The interacted entity is passed through, so the screen opens for that specific pool.
        guiCreationService.showEnchantingPool(entity);
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Enchanting Pool");
    }
}
