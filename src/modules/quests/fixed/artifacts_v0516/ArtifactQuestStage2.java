/*
 * Second stage. Its constructor registers ArtifactQuestStage2Dialog, whose fragment hand-over
 * action removes the fragment and advances the quest. nextStage then creates ArtifactQuestStage3,
 * carrying the same quest and offer, a new description and the current world tick.
 */
package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

public class ArtifactQuestStage2 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    
    private final Quest quest;
	private final ArtifactQuestOffer questOffer;

    public ArtifactQuestStage2(Quest quest, ArtifactQuestOffer questOffer, LocalizableText description, long startTime) {
        super(description, startTime);

        this.quest = quest;
        this.questOffer = questOffer;

        this.dialogueExtenders.add(new ArtifactQuestStage2Dialog(quest, questOffer));  
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The start time is read when the transition happens, not when this stage was constructed.
        long startTime = service.worldTime.getTimeInTicks();

        var descriptionText = LocalizableText.T("Sagohai used the Ascension Fragment to cast a locator spell. Using the spell he identified a\n"
            + "tower in the center of island, which he is requesting I investigate.\n");

        return new ArtifactQuestStage3(quest, questOffer, descriptionText, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        return -1;
    }

}
