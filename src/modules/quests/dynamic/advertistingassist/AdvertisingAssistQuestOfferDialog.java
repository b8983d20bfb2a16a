/*
 * Adds the advertising quest offer to one NPC's conversation. isValid accepts only the NPC whose
 * id the offer stored. apply adds a quest entry plus an option under the same key with two
 * responses: one accepts the offer through the quest service, and the other dismisses it.
 */
package modules.quests.dynamic.advertistingassist;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class AdvertisingAssistQuestOfferDialog extends DialogExtender
{
	private static final long serialVersionUID = -7586970687146966973L;
	private final int npcEntityId;
	private final AdvertisingAssistQuestOffer questOffer;

	public AdvertisingAssistQuestOfferDialog(AdvertisingAssistQuestOffer questOffer, int npcEntityId)
	{
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(GameContextService context, Entity npcEntity)
	{
		// Matching by entity id ties the dialog to the single NPC the offer was built for.
		if (npcEntity.Id != npcEntityId)
			return false;

		return true;
	}

	@Override
	public void apply(GameContextService context, Entity npcEntity, DialogConversation conversation)
	{
		LocalizableText trailerText = LocalizableText.T("I'm looking for some help advertising.");
		LocalizableText askText = LocalizableText.T("Ask about advertising job.");
		// The same key is used for the quest entry and for DialogOption.create below, linking the
		// entry to the option text.
		String key = "quest_advertising";
		conversation.addQuestEntry(trailerText, askText, key);

		ICommand acceptQuest = () ->
		{
			// Both responses clear the conversation; only acceptQuest then hands the offer to the
			// quest service.
			context.dialogService.clearConversation();
			context.questService.acceptQuest(questOffer);
		};
		ICommand rejectQuest = () -> context.dialogService.clearConversation();

		// Looked up so the text can show the item's localized name next to the required count, for
		// example 9 and Spiced Mutton Morsels.
		ItemData item = ItemBank.instance.get(questOffer.deliverItem);

		DialogOption
				.create(key)
				.addText(LocalizableText.T("I've crafted an irresistible item that will truly demonstrate the quality of my goods."))
				.addText(
						LocalizableText.T(
								"I need someone to give %1$s %2$s away to different people.",
								GameContextService.LocalizationDescription.__description__("%1$s is the number of items to give away, e.g. \"9\".\n\n" +
										"%2$s is the name of the item to give away, e.g. \"Spiced Mutton Morsels\".\n"),
								questOffer.requiredDeliveryCount, item.nameText))
				.addText(LocalizableText.T("If you agree, I'll even give you some extra."))
				.addResponse(LocalizableText.T("Not interested."), rejectQuest)
				.addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest)
				.applyTo(conversation);
	}
}
