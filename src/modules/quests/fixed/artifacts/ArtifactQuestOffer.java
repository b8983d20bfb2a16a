/*
 * Turns the main artifact quest offer into a running quest. When accepted, createQuest fetches the
 * shared quest context from ArtifactQuestActions and builds a Quest from the offer's NPC, zone and
 * location fields. It opens the quest at the ask-around-town stage, using the start log entry and
 * the current world time. It then links the context back to the quest. The offer has no reward or
 * time description, so both return null.
 */
package modules.quests.fixed.artifacts;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.artifacts.stages.ArtifactQuestStage1_AskAroundTown;

public class ArtifactQuestOffer extends QuestOffer {
    private static final long serialVersionUID = -1058470668914158938L;

    public ArtifactQuestOffer(ArtifactQuestContext context) {
        super(ArtifactQuestContext.QUEST_KEY, -1, -1, LocalizableText.T("Main"), -1, false);
    }

    @Override
    public Quest createQuest(GameContextService service) {
        ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();

        LocalizableText description = ArtifactQuestLog.startQuest(context);
        // The stage receives the start time in world ticks, not in real time.
        long startTime = service.worldTime.getTimeInTicks();

        Quest quest = new Quest(ArtifactQuestContext.QUEST_KEY, this.npcEntityId, this.startingZoneId, this.startLocationEntityId, this.startingLocationNameText);
        // The quest and the context point at each other, through quest.questContext here and
        // context.quest below, so the context can reach its quest later.
        quest.questContext = context;
        quest.currentStage = new ArtifactQuestStage1_AskAroundTown(description, startTime);
        quest.title = ArtifactQuestContext.QUEST_NAME;
        quest.titleText = LocalizableText.T(ArtifactQuestContext.QUEST_NAME);
        quest.showCompleted = true;

        context.quest = quest;
        return quest;
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService service) {
        return null;
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service) {
        return null;
    }
}
