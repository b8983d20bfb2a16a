/*
 * Third stage. It registers ArtifactQuestStage3Dialog for Sagohai and, like the earlier stages,
 * keeps the shared quest and offer.
 */
package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

public class ArtifactQuestStage3 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    
    private final Quest quest;
	private final ArtifactQuestOffer questOffer;

    public ArtifactQuestStage3(Quest quest, ArtifactQuestOffer questOffer, LocalizableText description, long startTime) {
        super(description, startTime);

        this.quest = quest;
        this.questOffer = questOffer;

        this.dialogueExtenders.add(new ArtifactQuestStage3Dialog(quest, questOffer));  
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // nextStage builds another ArtifactQuestStage3 with the same quest and offer, a
        // description of "." and the current tick. Advancing therefore leaves the quest in a stage
        // of this same type.
        long startTime = service.worldTime.getTimeInTicks();
        var descriptionText = new LocalizableText(".");

        return new ArtifactQuestStage3(quest, questOffer, descriptionText, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        return -1;
    }

}
