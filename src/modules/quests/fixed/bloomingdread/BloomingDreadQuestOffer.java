/*
 * Quest offer for Blooming Dread, built by the builder from a filled context. The constructor
 * passes the town zone, town id, town name and start NPC id to the base offer, sets the title and
 * description, and attaches the offer dialogue. createQuest builds a Quest whose first stage
 * starts at the current world tick and links it both ways with the context.
 */
package modules.quests.fixed.bloomingdread;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestOfferDialog;
import modules.quests.fixed.bloomingdread.stages.BloomingDreadStage1;

public class BloomingDreadQuestOffer extends QuestOffer {

	private static final long serialVersionUID = 1L;

	public BloomingDreadQuestOffer(BloomingDreadQuestContext context) {
		super(
			"blooming_dread",
			context.townZoneId,
			context.townEntityId,
			context.townNameText,
			context.startEntityId,
			false
		);
		title = BloomingDreadQuestContext.QUEST_NAME;
		titleText = LocalizableText.T(BloomingDreadQuestContext.QUEST_NAME);
		
		LocalizableText descriptionText = BloomingDreadQuestLog.offerDescription(context);
		description = descriptionText.rootText();
		this.descriptionText = descriptionText;
			
		dialogueExtenders.add(new BloomingDreadQuestOfferDialog(this));
	}

	@Override
	public Quest createQuest(GameContextService service) {
		
		// The context comes from the quest actions lookup, since the constructor's argument is not
		// kept on the offer.
		BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
		
		LocalizableText description = BloomingDreadQuestLog.startQuestLog(context);
		long startTime = service.worldTime.getTimeInTicks();

		Quest quest = new Quest(BloomingDreadQuestContext.QUEST_KEY, this);
		quest.questContext = context;
		quest.currentStage = new BloomingDreadStage1(description, startTime);
		quest.title = BloomingDreadQuestContext.QUEST_NAME;
		quest.titleText = LocalizableText.T(BloomingDreadQuestContext.QUEST_NAME);
		quest.showCompleted = true;
		quest.questContext = context;
		
		// Lets code holding only the context reach the running quest.
		context.quest = quest;
			
		return quest;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService service) {
		return LocalizableText.T("Access to a new potion.");
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService service) {
		return LocalizableText.T("Unlimited");
	}

}
