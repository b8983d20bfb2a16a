/*
 * Final stage of the war plans quest. It keeps the captain and guard dialogue extenders but offers
 * no following stage. Its target location is still looked up from a freshly loaded quest context.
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

public class WarPlansStage3 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;

    /**
     * Unlike the earlier stages, the quest is not stored in a field; it is only passed to the
     * captain dialog.
     */
    public WarPlansStage3(Quest quest, LocalizableText description, long startTime) {
        super(description, startTime);

        dialogueExtenders.add(new WarPlansCaptainDialog(quest));
        dialogueExtenders.add(new WarPlansGuardDialog());
    }

    @Override
    public QuestStage nextStage(GameContextService context) {
        // No stage follows this one.
        return null;
    }

    @Override
    public int getTargetLocationEntityId() {
        // The context comes from the global service locator, as in the other stages.
        var context = GameContextService.serviceLocator;
        var questContext = WarPlansQuestContext.load(context);
        return WarPlansQuestActions.getTargetLocation(questContext);
    }
}
