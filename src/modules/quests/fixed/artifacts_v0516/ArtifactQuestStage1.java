/*
 * First stage of the artifact quest. Its constructor registers ArtifactQuestStage1Dialog, whose
 * final node asks the quest service to advance the quest. nextStage then builds
 * ArtifactQuestStage2 with the same quest and offer, a new description and the current tick.
 */
package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

public class ArtifactQuestStage1 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    
    /**
     * These fields hold the quest and offer so that each later stage and its dialog receive the
     * same two objects.
     */
    private final Quest quest;
	private final ArtifactQuestOffer questOffer;

    public ArtifactQuestStage1(Quest quest, ArtifactQuestOffer questOffer, LocalizableText description, long startTime) {
        super(description, startTime);

        this.quest = quest;
        this.questOffer = questOffer;

        this.dialogueExtenders.add(new ArtifactQuestStage1Dialog(quest, questOffer));  
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        long startTime = service.worldTime.getTimeInTicks();
        var descriptionText = LocalizableText.T("Sagohai from Nerton said he will help me but I need to get stronger. I should return to him\n"
            + "once I've reached level 15.\n");

        return new ArtifactQuestStage2(quest, questOffer, descriptionText, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        return -1;
    }

}
