/*
 * Offer that builds The Dreaming Deep quest. createQuest reads the shared context through the
 * quest actions, starts the quest at the visit-Leafborn stage with the current world tick as its
 * start time, and links the quest and the context both ways.
 */
package modules.quests.fixed.thedreamingdeep;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thedreamingdeep.stages.TheDreamingDeepStage1_VisitLeafborn;

public class TheDreamingDeepQuestOffer extends QuestOffer {

	private static final long serialVersionUID = -1058470668914158938L;

	public TheDreamingDeepQuestOffer(TheDreamingDeepQuestContext context) {
		super(TheDreamingDeepQuestContext.QUEST_KEY, 
			  -1,  
			  -1, 
			  LocalizableText.T("Main"), 
			  -1, 
			  false);
	}

	@Override
	public Quest createQuest(GameContextService service) {
		TheDreamingDeepQuestContext context = TheDreamingDeepQuestActions.getQuestContext();
		
		LocalizableText description = TheDreamingDeepQuestLog.startQuest(context);		
		long startTime = service.worldTime.getTimeInTicks();
		
		Quest quest = new Quest(TheDreamingDeepQuestContext.QUEST_KEY,
								npcEntityId,									
								startingZoneId,
								startLocationEntityId,
								startingLocationNameText);
		
		quest.questContext = context;
		quest.currentStage = new TheDreamingDeepStage1_VisitLeafborn(description, startTime);			
		
		quest.title = TheDreamingDeepQuestContext.QUEST_NAME;	
		quest.titleText = LocalizableText.T(TheDreamingDeepQuestContext.QUEST_NAME);			
		quest.showCompleted =true;
		quest.questContext = context;			
		// This back-reference lets code that holds only the context reach the quest.
		context.quest = quest;		
		return quest;
	}

	/**
	 * This offer shows no reward or time text.
	 */
	@Override
	public LocalizableText getRewardDescription(GameContextService service) {
		return null;
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService service) {
		return null;
	}
}
