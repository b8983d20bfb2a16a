package dot.gui.jobboard.events;

import dot.quests.data.QuestOffer;

// The "Job Board" player clicked the "Accept quest" button
public class JobBoardQuestAcceptedEvent {

    /**
     * Carries the quest offer the player accepted; the field is final.
     */
    public JobBoardQuestAcceptedEvent(QuestOffer questOffer) {
        this.questOffer = questOffer;
    }

    public final QuestOffer questOffer;
}
