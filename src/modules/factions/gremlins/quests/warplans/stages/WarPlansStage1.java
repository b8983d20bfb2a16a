/*
 * First stage of the war plans quest. It adds the captain and guard dialogue extenders. When
 * advanced, it builds stage two, using the first war plan quest log as the description and the
 * current world tick as the start time. The target location is worked out again from a freshly
 * loaded quest context on every call, through the global service locator rather than a passed
 * context.
 */
package modules.factions.gremlins.quests.warplans.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.warplans.WarPlansQuestActions;
import modules.factions.gremlins.quests.warplans.WarPlansQuestContext;
import modules.factions.gremlins.quests.warplans.dialog.WarPlansCaptainDialog;
import modules.factions.gremlins.quests.warplans.dialog.WarPlansGuardDialog;

public class WarPlansStage1 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    /**
     * The quest is kept so that nextStage can pass the same quest on to stage two.
     */
    private final Quest quest;

    public WarPlansStage1(Quest quest, LocalizableText description, long startTime) {
        super(description, startTime);
        this.quest = quest;

        dialogueExtenders.add(new WarPlansCaptainDialog(quest));
        dialogueExtenders.add(new WarPlansGuardDialog());
    }

    @Override
    public QuestStage nextStage(GameContextService context) {
        // This is the tick at which stage two begins, read at the moment of transition.
        var startTime = context.worldTime.getTimeInTicks();
        var questContext = WarPlansQuestContext.load(context);
        LocalizableText description = WarPlansQuestActions.firstWarPlanQuestLog(questContext);
        return new WarPlansStage2(quest, description, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        // No context is passed to this method, so the shared service locator supplies one.
        var context = GameContextService.serviceLocator;
        var questContext = WarPlansQuestContext.load(context);
        return WarPlansQuestActions.getTargetLocation(questContext);
    }
}
