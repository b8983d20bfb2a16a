/*
 * Second stage of the war plans quest. It carries the same captain and guard dialogue extenders as
 * stage one. When advanced, it creates stage three with the second war plan quest log as its
 * description and the current world tick as its start. The target location comes from a quest
 * context reloaded on each call.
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

public class WarPlansStage2 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    /**
     * The quest is kept only to hand it on to stage three.
     */
    private final Quest quest;

    public WarPlansStage2(Quest quest, LocalizableText description, long startTime) {
        super(description, startTime);
        this.quest = quest;

        dialogueExtenders.add(new WarPlansCaptainDialog(quest));
        dialogueExtenders.add(new WarPlansGuardDialog());
    }

    @Override
    public QuestStage nextStage(GameContextService context) {
        // The start tick of stage three is taken when this transition happens, not when stage two
        // began.
        var startTime = context.worldTime.getTimeInTicks();
        var questContext = WarPlansQuestContext.load(context);
        LocalizableText description = WarPlansQuestActions.secondWarPlanQuestLog(questContext);
        return new WarPlansStage3(quest, description, startTime);
    }


    @Override
    public int getTargetLocationEntityId() {
        // The global service locator is used because this method receives no context.
        var context = GameContextService.serviceLocator;
        var questContext = WarPlansQuestContext.load(context);
        return WarPlansQuestActions.getTargetLocation(questContext);
    }
}
