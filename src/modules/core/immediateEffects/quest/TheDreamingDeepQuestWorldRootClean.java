/*
 * Runs when the player interacts with a quest root. It turns the player toward the root and posts
 * a quest notification with the cleaned and total root counts from TheDreamingDeepQuestActions.
 * Once that class reports that no corrupted roots remain, it calls the quest's finishing step. The
 * result is true only on that final cleaning.
 */
package modules.core.immediateEffects.quest;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

public class TheDreamingDeepQuestWorldRootClean implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("TheDreamingDeepQuestWorldRootClean", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity interactable, Params params) {
        EntityMovementService mover = gameContextService.movementService;
        NotificationService notificationService = gameContextService.notificationService;
        // Turns the player toward the interacted entity's map position before any message is
        // posted.
        mover.faceEntity(gameContextService.player, interactable.getMapPosition());


        // The counts are read as they stand when this effect runs; e.g. 3 cleaned of 5 gives
        // "(3/5)" in the message.
        int cleanedRoots = TheDreamingDeepQuestActions.rootsCountClean();
        int allRoots = TheDreamingDeepQuestActions.rootsCountAll();

        String text = GameContextService.L("You clear the roots of corruption (%1$s/%2$s).",
                GameContextService.LocalizationDescription.__description__("%1$s is the number of cleaned roots, e.g. \"3\".\n\n%2$s is the total number of roots that have to be cleaned, e.g. \"5\".\n\nE.g. \"You clear the roots of corruption (3/5).\".\n"), cleanedRoots, allRoots);
        notificationService.addMessage(text, NotificationType.Quest);

        boolean corruptedRootsRemain = TheDreamingDeepQuestActions.doCorruptedRootsRemain();
        // Returning false while corrupted roots remain keeps finishedCleaningRoots from running
        // early; e.g. once none remain, the finish step runs and true is returned.
        if (corruptedRootsRemain) {
            return false;
        }

        TheDreamingDeepQuestActions.finishedCleaningRoots();
        return true;
    }
}
