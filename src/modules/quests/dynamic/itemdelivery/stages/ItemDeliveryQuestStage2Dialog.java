/*
 * Offers the final turn-in at the quest giver during stage 2: one response leads to a thanks line,
 * the reward payout and quest completion, then the conversation is cleared.
 */
package modules.quests.dynamic.itemdelivery.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.itemdelivery.ItemDeliveryQuestOffer;

public class ItemDeliveryQuestStage2Dialog extends DialogExtender
{
	private static final long serialVersionUID = 1812622263990970945L;
	private final ItemDeliveryQuestOffer questOffer;
	private final Quest quest;
	
	public ItemDeliveryQuestStage2Dialog(Quest quest, ItemDeliveryQuestOffer questOffer, ItemDeliveryQuestStage2 itemDeliveryQuestStage2) 
	{
		this.questOffer = questOffer;
		this.quest = quest;
	}
	
	@Override
	public boolean isValid(GameContextService context, Entity npc) 
	{				
		// Matches only the quest giver, to whom the player returns after the delivery.
		if (npc.Id != questOffer.npcEntityId)
			return false;
		
		return true;		
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		
		if (menu == null)
			return;
				
		// The fixed key "quest_finish" links this response to the option created below.
		menu.addResponse(LocalizableText.T("I delivered the item."), "quest_finish");

		// Reward items go into the inventory first, then completeQuest hands the wisdom and
		// reputation rewards to the quest service.
		ICommand success = () -> {
			context.playerInventory.addItems(questOffer.rewardItems, true);
			context.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};
		
		DialogOption.create("quest_finish").
 		addText(LocalizableText.T("Well done! Here is your reward.")).
 		addAction(success).
 		addAction(() -> context.dialogService.clearConversation()).
 		applyTo(conversation);
	}
	

}
