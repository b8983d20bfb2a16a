/*
 * Adds a reminder branch to conversations with the quest giver while stage 1 is active: one menu
 * response leads to two lines of text, after which the conversation is cleared.
 */
package modules.quests.dynamic.itemdelivery.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.itemdelivery.ItemDeliveryQuestOffer;

public class ItemDeliveryQuestStage1Dialog extends DialogExtender
{
	private static final long serialVersionUID = 1812622263990970945L;
	private final ItemDeliveryQuestOffer questOffer;
	private final Quest quest;
	
	public ItemDeliveryQuestStage1Dialog(Quest quest, ItemDeliveryQuestOffer questOffer) 
	{
		this.questOffer = questOffer;
		this.quest = quest;
	}
	
	@Override
	public boolean isValid(GameContextService context, Entity npc) 
	{				
		// Matches only the giver (npcEntityId), not the recipient, who is handled by
		// ItemDeliveryQuestStage1DialogTarget.
		if (npc.Id != questOffer.npcEntityId)
			return false;
		
		return true;		
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		
		// With no extendable option there is nothing to attach the response to, so the
		// conversation is left unchanged.
		if (menu == null)
			return;
				
		// The response and the option it opens must share this key, which the conversation builds
		// from "delivery".
		String _HELP = conversation.makeKey("delivery"); 

		menu.addResponse(LocalizableText.T("What was I supposed to do again?"), _HELP);

		DialogOption.create(_HELP).
 		addText(LocalizableText.T("You were supposed to deliver an item for me.")).
 		addText(LocalizableText.T("Now hurry up and get on with it!")).
 		addAction(() -> context.dialogService.clearConversation()).
 		applyTo(conversation);

	}
	

}
