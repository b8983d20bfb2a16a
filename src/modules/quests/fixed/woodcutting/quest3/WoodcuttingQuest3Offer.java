/*
 * The quest offer for the bloodwood quest. The constructor passes the context's town and NPC
 * fields to QuestOffer, takes the title and description from the log, and attaches the offer
 * dialog. On acceptance, createQuest builds the quest with its first stage starting at the current
 * world tick and links the context and the quest to each other.
 */
package modules.quests.fixed.woodcutting.quest3;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest3.dialog.WoodcuttingQuest3OfferDialog;
import modules.quests.fixed.woodcutting.quest3.stages.WoodcuttingQuest3Stage;

public class WoodcuttingQuest3Offer extends QuestOffer {
	
	private static final long serialVersionUID = 1L;

	public WoodcuttingQuest3Offer(WoodcuttingQuest3Context questContext) {
		super(WoodcuttingQuest3Context.QUEST_KEY, questContext.townZoneId, 
				questContext.townEntityId, questContext.townNameText, 
				questContext.npcEntityId, false);
		
		this.title = WoodcuttingQuest3Context.QUEST_NAME;
		this.titleText = LocalizableText.T(WoodcuttingQuest3Context.QUEST_NAME);
		var description = WoodcuttingQuest3Log.offerDescription(questContext);
		// Both the plain root text and the localizable description are kept on the offer.
		this.description = description.rootText();
		this.descriptionText = description;
		this.dialogueExtenders.add(new WoodcuttingQuest3OfferDialog(this));
	}
	
	@Override
	public Quest createQuest(GameContextService context) {
		// The context is read from global data, not from the constructor argument, so
		// setQuestContext must have stored it before the quest is created.
		var questContext = WoodcuttingQuest3Actions.getQuestContext();
		var description = WoodcuttingQuest3Log.startQuestLog(questContext);
		long startTime = context.worldTime.getTimeInTicks();
		Quest quest = new Quest(WoodcuttingQuest3Context.QUEST_KEY, this);
		quest.questContext = questContext;
		quest.currentStage = new WoodcuttingQuest3Stage(description, startTime);
		quest.title = WoodcuttingQuest3Context.QUEST_NAME;
		quest.titleText = LocalizableText.T(WoodcuttingQuest3Context.QUEST_NAME);
		quest.showCompleted = true;
		// This back-reference is what the action commands use, through questContext.quest, to
		// advance, log and complete the quest.
		questContext.quest = quest;
		return quest;
	}
	
	@Override
	public LocalizableText getRewardDescription(GameContextService context) {
		
		return LocalizableText.T("Unique furniture item");
	}
	
	@Override
	public LocalizableText getTimeDescription(GameContextService context) {
		
		return LocalizableText.T("Unlimited");
	}
}
