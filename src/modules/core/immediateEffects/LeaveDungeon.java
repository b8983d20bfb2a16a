/*
 * Lets the player leave the current dungeon for the overworld unless enemies are visible nearby or
 * an escape-prevention stat is active. The "noUseRestrictions" param bypasses both checks. Each
 * refusal posts an InvalidAction notification and returns false. The static leaveDungeon performs
 * the transition itself and can be called on its own without any of the checks.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

public class LeaveDungeon implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("LeaveDungeon", this);
    }

    /** Leaves the dungeon.
     */
    public static void leaveDungeon(GameContextService contextService) {
        // The current zone is stamped with the current world tick before enterOverworld runs.
        var currentZone = contextService.currentZone;
        var gameStateService = contextService.gameStateService;
        var worldTime = contextService.worldTime;

        // Store the zone's last visited time.
        currentZone.lastVisited = worldTime.getTimeInTicks();

        // Enter the overworld.
        gameStateService.enterOverworld();
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity source, Params params) {
        var notificationService = gameContextService.notificationService;
        var player = gameContextService.player;
        var playerVisionService = gameContextService.playerVisionService;
        var statsComponent = player.statsComponent;
        var noUseRestrictions = params.getBoolean("noUseRestrictions", false);

        // The param is widened by one before the vision check, so the default 2 becomes a range of
        // 3.
        var enemyCheckRange = params.getInt("enemyCheckRange", 2) + 1;
        boolean enemiesNearby = playerVisionService.canSeeEnemies(enemyCheckRange, false);
        if (enemiesNearby && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return false;
        }

        // With GameSettings.ignoreEscapePrevention set, one point of the stat is discounted. A
        // total of 1 then no longer blocks, while a total of 2 still does.
        var escapePrevention = statsComponent.getTotal(DefinedStatModifiers.PlayerEscapePrevention);
        if (GameSettings.ignoreEscapePrevention) {
            escapePrevention -= 1;
        }
        if (escapePrevention > 0 && !noUseRestrictions) {
            var reason = statsComponent.getSourceText(DefinedStatModifiers.PlayerEscapePrevention);
            // Without a source text a generic message is shown. Otherwise the reason is inserted
            // into the "Cannot escape while" message.
            if (reason == null) {
                notificationService.addMessage(GameContextService.L("A magical force prevents you from escaping."), NotificationType.InvalidAction);
                return false;
            } else {
                notificationService.addMessage(GameContextService.L("Cannot escape while %1$s.", reason), NotificationType.InvalidAction);
                return false;
            }
        }

        // Reached only after both checks pass or are bypassed by noUseRestrictions.
        leaveDungeon(gameContextService);
        return true;
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return JavaScanner.M("Leave area");
    }
}
