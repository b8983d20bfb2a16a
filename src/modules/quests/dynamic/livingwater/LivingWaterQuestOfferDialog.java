/*
 * Adds the Living Water offer to conversations with the quest giver. It resolves the required
 * item; when the selected key is unknown, it falls back to living_water and stores that key in the
 * offer. It then adds a quest entry whose option opens three lines about the item and two
 * responses, one declining and one accepting. Accepting clears the conversation and hands the
 * offer to the quest service, while declining only clears the conversation.
 */
package modules.quests.dynamic.livingwater;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class LivingWaterQuestOfferDialog extends DialogExtender
{
	private static final long serialVersionUID = 7589625502252282345L;
	
	private final int npcEntityId;
	private final LivingWaterQuestOffer questOffer;

	public LivingWaterQuestOfferDialog(LivingWaterQuestOffer questOffer, int npcEntityId) 
	{
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;		
	}

	@Override
	public boolean isValid(GameContextService context, Entity npc) 
	{		
		// Only the NPC whose id the offer was created with gets the entry.
		return (npc.Id == this.npcEntityId);		
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation conversation)
	{		
		ItemData item = ItemBank.instance.getSafe(questOffer.selectedItem);
		if (item == null)
		{
			String altItem = "living_water"; 
			item = ItemBank.instance.getSafe(altItem);
			// Written back so that createQuest later looks up the same key this dialog shows.
			questOffer.selectedItem = altItem;
		}		
		
		// If living_water is also unknown, no entry is added and the conversation stays unchanged.
		if (item == null)
			return;
		
		LocalizableText mainText = LocalizableText.T("I know a secret...");
		LocalizableText optionText = LocalizableText.T("Ask about secret.");
		// The quest entry and the option created below share this key.
		String key = "quest_livingwater";
		
		// Create the main dialog entry for starting the quest.
		conversation.addQuestEntry(mainText, optionText, key);
		
		// Accept quest action.
		ICommand acceptQuest = () ->
		{
			// The conversation is cleared before acceptQuest runs.
			context.dialogService.clearConversation();
			context.questService.acceptQuest(questOffer);
		};
		
		// Reject quest action.
		ICommand rejectQuest = () -> context.dialogService.clearConversation();
		
		DialogOption.create(key).
		addText(LocalizableText.T("Well, it's not much of a secret, really - but I know that %1$s is found in the mountains.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the required item, e.g. \"Living Water\"."), item.nameText)).
		addText(LocalizableText.T("%1$s is said to give the drinker clarity of thought, speed up their learning - even aid their healing.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the required item, e.g. \"Living Water\"."), item.nameText)).
		addText(LocalizableText.T("Bring me some %1$s and I'll pay a good price!", GameContextService.LocalizationDescription.__description__("%1$s is the name of the required item, e.g. \"Living Water\"."), item.nameText)).
		addResponse(LocalizableText.T("Not interested."), rejectQuest).
		addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest).
		applyTo(conversation);
	}
}
