/*
 * Builds the "artifact" quest when the player takes this offer. createQuest stamps the current
 * world tick and creates a Quest from the NPC, zone and location fields the offer inherits. It
 * then makes ArtifactQuestStage1 the first stage, passing it the quest and this offer. The offer
 * supplies no reward or time text.
 */
package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class ArtifactQuestOffer extends QuestOffer { 

	private static final long serialVersionUID = -1058470668914158938L;

	public ArtifactQuestOffer(){
		// The key "artifact" passed here is the same key createQuest gives the new Quest.
		super("artifact", -1, -1, LocalizableText.T("Main"), -1, false);
	}

    @Override
    public Quest createQuest(GameContextService service){
        long startTime = service.worldTime.getTimeInTicks();
        var description = LocalizableText.T("I found an Ascension Fragment in an ancient temple. I should ask around to see if anyone\n"
            + "knows more.\n");

        var quest = new Quest("artifact", npcEntityId, startingZoneId, startLocationEntityId, startingLocationNameText);
        quest.currentStage = new ArtifactQuestStage1(quest, this, description, startTime);
        // The same title string is stored twice: raw in title and wrapped as localizable text in
        // titleText.
        var title = JavaScanner.M("Ascension");
        quest.title = title;
        quest.titleText = LocalizableText.T(title);
        return quest;
    }
    
    @Override
    public LocalizableText getRewardDescription(GameContextService service){
        	return null;
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service){
        	return null;
    }
}
