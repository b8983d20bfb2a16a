/*
 * Describes the oak quest as an offer tied to the carpenter NPC and the town in the context, and
 * turns it into a running quest when accepted. The constructor copies location and text from the
 * context and attaches the dialog that lets the player accept. createQuest later reads the stored
 * context again, builds the first stage, links quest and context to each other and lends the
 * hatchet.
 */
package modules.quests.fixed.woodcutting.quest1;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.woodcutting.quest1.dialog.WoodcuttingQuest1OfferDialog;
import modules.quests.fixed.woodcutting.quest1.stages.WoodcuttingQuest1Stage;

public class WoodcuttingQuest1Offer extends QuestOffer {

	private static final long serialVersionUID = 1L;

	// Shown in the offer's reward description.
	private final int rewardGold;

	public WoodcuttingQuest1Offer(WoodcuttingQuest1Context questContext) {
		super(
				WoodcuttingQuest1Context.QUEST_KEY,
				questContext.townZoneId,
				questContext.townEntityId,
				questContext.townNameText,
				questContext.npcEntityId,
				false);
		this.title = WoodcuttingQuest1Context.QUEST_NAME;
		this.titleText = LocalizableText.T(WoodcuttingQuest1Context.QUEST_NAME);
		LocalizableText descriptionText = WoodcuttingQuest1Log.offerDescription(questContext);
		this.description = descriptionText.rootText();
		this.descriptionText = descriptionText;
		// Copied so the reward text shows the gold that path A pays; path B pays a separate random
		// amount.
		this.rewardGold = questContext.rewardGold;
		this.dialogueExtenders.add(new WoodcuttingQuest1OfferDialog(this));
	}

	@Override
	public Quest createQuest(GameContextService s) {

		// Fetched from global data rather than kept as a field, so the quest works on the same
		// instance that the dialogs and actions read later.
		WoodcuttingQuest1Context questContext = WoodcuttingQuest1Actions.getQuestContext();
		LocalizableText startLog = WoodcuttingQuest1Log.startQuestLog(questContext);
		long timeQuestStart = s.worldTime.getTimeInTicks();

		Quest quest = new Quest(WoodcuttingQuest1Context.QUEST_KEY, this);
		quest.questContext = questContext;
		WoodcuttingQuest1Stage firstQuestStage = new WoodcuttingQuest1Stage(startLog, timeQuestStart);
		quest.currentStage = firstQuestStage;
		quest.title = WoodcuttingQuest1Context.QUEST_NAME;
		quest.titleText = LocalizableText.T(WoodcuttingQuest1Context.QUEST_NAME);
		quest.showCompleted = true;
		
		// Finalize quest
		quest.questContext = questContext;
		// This back link lets the completion actions reach the quest so they can update its log
		// and complete it.
		questContext.quest = quest;
		
		// Lend hatchet
		ICommand commandLendHatchet = WoodcuttingQuest1Actions.lendHatchet(questContext);
		// Runs at once while the quest is being created; the hatchet flag stops a second loan.
		commandLendHatchet.execute();

		return quest;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService s) {
		ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();
		displayStack.add(new SimpleItemStack("gold", rewardGold).getDisplay());
		return SimpleStack.createListText(displayStack);
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService s) {
		return LocalizableText.T("Unlimited");
	}
	
}
