/*
 * Handles the hand-over at the delivery recipient during stage 1. Picking the response leads to a
 * branch that checks the player's inventory. With the items, the recipient speaks a reply chosen
 * by lateness, item and chance; then the quest advances, the items are removed and the
 * conversation clears. Without them, a short refusal clears the conversation.
 */
package modules.quests.dynamic.itemdelivery.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.QuestService;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.itemdelivery.ItemDeliveryQuestOffer;

public class ItemDeliveryQuestStage1DialogTarget extends DialogExtender
{
	private static final long serialVersionUID = 1812622263990970945L;
	private final ItemDeliveryQuestOffer questOffer;
	private final Quest quest;
	private final ItemDeliveryQuestStage1 stage1;
	
	public ItemDeliveryQuestStage1DialogTarget(Quest quest, ItemDeliveryQuestOffer questOffer, ItemDeliveryQuestStage1 stage1) 
	{
		this.questOffer = questOffer;
		this.quest = quest;
		this.stage1 = stage1;
	}
	
	@Override
	public boolean isValid(GameContextService context, Entity npc) 
	{				
		// Matches the recipient (npcDeliverToId), not the giver.
		if (npc.Id != questOffer.npcDeliverToId)
			return false;
		
		return true;		
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation conversation)
	{
		QuestService questService = context.questService;
		DialogOption menu = conversation.getExtendableOption();
		
		if (menu == null)
			return;
				
		LocalizableText itemText = questService.getItemText(questOffer.deliverItem);
				
		// A random number from Utils.randInt(1, 99999) prefixes the key, e.g. 4821quest_deliver,
		// whose branches then become 4821quest_deliver_success and 4821quest_deliver_fail.
		String key = "" + Utils.randInt(1, 99999) + "quest_deliver";
		menu.addResponse(LocalizableText.T("I have %1$s for you.", GameContextService.LocalizationDescription.__description__("%1$s is the item or items to be delivered."), itemText), key);
		
		// Runs only from the success branch: the quest moves to its next stage first, then the
		// delivered items leave the inventory.
		ICommand success = () -> {context.questService.nextStage(quest); context.playerInventory.removeItems(questOffer.deliverItem);};
		// Checked against the context handed to the condition, not the one captured by apply.
		ICondition playerHasItems = (context2) -> { return context2.playerInventory.hasItems(questOffer.deliverItem); };
		
		// The conditional success path is added before the unconditional fail path.
		DialogOption.create(key) .
		addPath(playerHasItems, key + "_success").
		addPath(key + "_fail").
		applyTo(conversation);

		long time = stage1.startTime;
		double hours = context.worldTime.getPassedHours(time);
		// Whole days since stage 1 began, rounded down: 100 hours gives 4 days and a normal reply,
		// while 120 hours gives 5 and the complaint.
		int days = (int) Math.floor(hours / 24.0D);

		DialogOption success_stage = DialogOption.create(key + "_success");
		// Lateness is tested first, so a late delivery of the fragile estoc gets the complaint
		// instead of the blade lines.
		if (days > 4)
		{
			success_stage = success_stage.addText(LocalizableText.T("Well, took you long enough."));
			success_stage = success_stage.addText(LocalizableText.T("I've been waiting for %1$s days now!", GameContextService.LocalizationDescription.__description__("%1$s is number of days, e.g. \"3\"."), days));
		}
		else if (questOffer.deliverItem.item.is("estoc_fragile"))
		{
			success_stage.addText(LocalizableText.T("Ah, now that is sharp!"));
			success_stage.addText(LocalizableText.T("This is a very fine blade. But what's this..."));
			success_stage.addText(LocalizableText.T("Hmm... it's brittle. It feels extremely fragile. I guess that's to be expected."));
			success_stage.addText(LocalizableText.T("Thanks for bringing it to me."));
		}
		else if (Utils.randBoolean())
		{
			// For an on-time delivery of any other item, a coin flip picks between this thanks and
			// the next one.
			success_stage = success_stage.addText(LocalizableText.T("Thank you. I've been waiting for this."));
		}
		else
		{
			success_stage = success_stage.addText(LocalizableText.T("And in excellent condition too. Thank you."));
		}
		
		// The success command runs before the conversation is cleared.
		success_stage.addAction(success).
		addAction(() -> context.dialogService.clearConversation()).
		applyTo(conversation);

		DialogOption.create(key + "_fail").
		addText(LocalizableText.T("Ah yes... wait, what? Come back when you have it!")).
		addAction(() -> context.dialogService.clearConversation()).
		applyTo(conversation);
		
	}
	

}
