/*
 * Adds the elderberry quest pitch to the conversation of the NPC that made the offer. apply first
 * resolves the required item. It then registers a quest entry and builds two linked options: the
 * main pitch and a "reward_elderberry" option that explains the reward. Both options end with the
 * same accept and reject commands. Accepting clears the conversation and passes the offer to the
 * quest service; rejecting only clears the conversation.
 */
package modules.quests.dynamic.elderberry;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class ElderberryQuestOfferDialog extends DialogExtender{

	private static final long serialVersionUID = -5986015636054836696L;
	private final int npcEntityId;
	private final ElderberryQuestOffer questOffer;


	public ElderberryQuestOfferDialog(ElderberryQuestOffer questOffer,int npcEntityId){
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(final GameContextService service,Entity entity) {
		// True only for the entity whose id equals the offering NPC's id.
		return entity.Id == this.npcEntityId;
	}

	@Override
	public void apply(final GameContextService service,Entity npc,DialogConversation conversation) {
			
		// The stored key is tried first. If that lookup fails, "elderberry" is tried and written
		// back to the offer, so later lookups, including the one in the stage dialog, use it.
		ItemData selected = ItemBank.instance.getSafe(questOffer.selectedItem);
		if (selected == null){
			selected = ItemBank.instance.getSafe("elderberry");
			questOffer.selectedItem = "elderberry";
		}


		// If neither lookup finds an item, no quest entry or dialog options are added.
		if (selected == null){return;}

		
		LocalizableText trailerText =  LocalizableText.T("I'm looking for someone who'll bring me some %1$s.",GameContextService.LocalizationDescription.__description__("%1$s is the name of the item to bring, e.g. \"Elderberry\"."),selected.nameText);
		LocalizableText askText =  LocalizableText.T("Ask about %1$s._::_item",GameContextService.LocalizationValue.__value__("Ask about %1$s."),GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Elderberry\" or \"fruit tart\".\n"),selected.nameText);
		String key = "quest_elderberry";
		
		// The same key is passed to DialogOption.create below, so the entry and the pitch option
		// share an id.
		conversation.addQuestEntry(trailerText, askText, key);
					
		
		
		// Shared by both options: the conversation is cleared first, and then the offer is passed
		// to questService.acceptQuest.
		ICommand acceptQuest = () ->{
			service.dialogService.clearConversation();
			service.questService.acceptQuest(questOffer);
		};
		
		ICommand rejectQuest  = () ->service.dialogService.clearConversation();

		
		LocalizableText itemAndQuantityString = SimpleItemStack.createListText(questOffer.selectedItemAndQuantity);
		// Only the first reward stack is named in the dialog; with rewards of [1 campsite_kit],
		// the text shows the campsite kit's name.
		SimpleItemStack rewardItem = questOffer.rewardItems.get(0);
		LocalizableText rewardItemText = rewardItem.item.nameText;
		
		
		// withTextReplacement swaps {itemList} in the preceding text for the required-item list.
		// The "What's a ..." response jumps to the option keyed "reward_elderberry", which is
		// defined next.
		DialogOption.create(key)
		.addText(LocalizableText.T("I nearly fainted from weariness whilst travelling."))
		.addText(LocalizableText.T("Did you know that %1$s are the best cure for weariness?",GameContextService.LocalizationDescription.__description__("%1$s is the name of the item to bring, e.g. \"Elderberry\"."),selected.nameText))
		.addText(LocalizableText.T("Bring me {itemList} - you can harvest them from berry bushes you'll find in the wilderness."))
		.withTextReplacement("{itemList}", itemAndQuantityString)

			.addText(LocalizableText.T("You might need to harvest a lot of bushes - it's grunt work! - but I'll reward you nicely with a %1$s!",GameContextService.LocalizationDescription.__description__("%1$s is the name of the item  the player will be rewarded with, e.g.\n\"Campsite Kit\".\n"),rewardItemText))
			.addResponse(LocalizableText.T("What's a %1$s?",GameContextService.LocalizationDescription.__description__("%1$s is the name of the item  the player will be rewarded with, e.g.\n\"Campsite Kit\".\n"),rewardItemText),"reward_elderberry")
			.addResponse(LocalizableText.T( "Not interested."), rejectQuest)
			.addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest)
		.applyTo(conversation);	
		
		// This option ends with the same reject and accept responses as the pitch, so the player
		// can decide from either option.
		DialogOption.create("reward_elderberry").addText(LocalizableText.T("If you become good enough at surviving in the wilderness, you can learn to make a %1$s.",GameContextService.LocalizationDescription.__description__("%1$s is the name of the item  the player will be rewarded with, e.g.\n \"Campsite Kit\".\n"),rewardItemText))
		.addText(LocalizableText.T("They're a good place to sleep and to store items."))
		.addText(LocalizableText.T("But they're very heavy, which is why I don't always bring one with me when I travel."))		
		.addText(LocalizableText.T("So, will you bring me {itemList}?"))
		.withTextReplacement("{itemList}", itemAndQuantityString)
		.addResponse(LocalizableText.T("Not interested."), rejectQuest)
			.addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest)
		.applyTo(conversation);

	}
	

}
