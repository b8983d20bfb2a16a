/*
 * Adds the delivery offer to a conversation with the NPC who gave it. isValid limits the extension
 * to that NPC's entity ID. apply adds a quest entry that leads to an option with the same key.
 * That option holds text chosen by the delivery item, a reward line built from the offer's reward
 * items, and two responses: one clears the conversation and accepts the offer through the quest
 * service, the other only clears the conversation.
 */
package modules.quests.dynamic.itemdelivery;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class ItemDeliveryQuestOfferDialog extends DialogExtender {
	private static final long serialVersionUID = -7586970687146966973L;
	/**
	 * The offer is kept so the dialog can read its item, recipient names, destination and rewards
	 * when the conversation is built, and so it can pass the offer to acceptQuest.
	 */
	private final ItemDeliveryQuestOffer questOffer;
	private final int npcEntityId;

	public ItemDeliveryQuestOfferDialog(ItemDeliveryQuestOffer questOffer, int npcEntityId) {
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}
	

	@Override
	public boolean isValid(GameContextService serviceLocator, Entity npc) {
		// Only the NPC whose ID was given at construction, the offer's quest giver, sees this
		// dialog.
		if(npc.Id != this.npcEntityId)return false;
		return true;
	}

	@Override
	public void apply(GameContextService serviceLocator, Entity npc, DialogConversation startingNode) {
		var questService = serviceLocator.questService;
				
		
		var trailerText = LocalizableText.T("I'm need someone to deliver an item.");
		var askText = LocalizableText.T("Ask about delivery.");
		// The same key links the quest entry added to the starting node with the DialogOption
		// created below; if the two differ, the entry leads nowhere.
		String key = "quest_delivery";
		startingNode.addQuestEntry(trailerText, askText, key);

		// Both commands clear the conversation first; accepting also hands this offer to the quest
		// service.
		ICommand acceptQuest = () -> {
			serviceLocator.dialogService.clearConversation();
			serviceLocator.questService.acceptQuest(this.questOffer);
		};
		ICommand rejectQuest = () -> {
			serviceLocator.dialogService.clearConversation();
		};

		var item = this.questOffer.deliverItem.item;
		var dialog = DialogOption.create(key);
		// Each branch matches one item chosen by ItemDeliveryQuestOffer.setItem. Potions are
		// matched by type rather than by key because their key is picked at random from a list,
		// and the last branch covers "error_item" and any other item.
		if(item.is("delivery_item_baker")) {
			dialog = dialog.addText(
					LocalizableText.T("I have a bundle of baked goods I need delivered to %1$s who lives in %2$s.",
							GameContextService.LocalizationDescription.__description__("%1$s is the name of the NPC awaiting delivery.\n\n%2$s is the name of the location where NPC awaiting is located.\n"),
							questOffer.npcDeliverToNameText ,questOffer.deliverToLocationNameText
							))
					.addText(LocalizableText.T("The things is - it's not so safe on the roads these days."))
					.addText(LocalizableText.T("The irresistible smell of my baked goods may attract looters."))
					;
		}
		else if(item.is("delivery_item_armorer")) {
			dialog = dialog.addText(
					LocalizableText.T("I have a suit of ceremonial armor I need delivered to %1$s who lives in %2$s.",
							GameContextService.LocalizationDescription.__description__("%1$s is the name of the NPC awaiting delivery.\n\n%2$s is the name of the location where NPC awaiting is located.\n"),
							questOffer.npcDeliverToNameText ,questOffer.deliverToLocationNameText
							))
					.addText(LocalizableText.T("The problem is the armor is very heavy."))
					.addText(LocalizableText.T("So heavy, your bag would have to be practically empty to carry it."))
					;
		}
		else if(item.is("delivery_item_butcher")) {
			dialog = dialog.addText(
					LocalizableText.T("I have a box of steaks I need delivered to %1$s who lives in %2$s.",
							GameContextService.LocalizationDescription.__description__("%1$s is the name of the NPC awaiting delivery.\n\n%2$s is the name of the location where NPC awaiting is located.\n"),
							questOffer.npcDeliverToNameText ,questOffer.deliverToLocationNameText
							))
					.addText(LocalizableText.T("Here's the catch. While you travel, hungry animals will be attracted to the smell."))
					.addText(LocalizableText.T("What do you say? Willing to take the risk and deliver some steaks?"))
					;
		}
		else if(item.isType("potion")) {
			dialog =dialog.addText(
					LocalizableText.T("I have some potions I need delivered to %1$s who lives in %2$s.",
							GameContextService.LocalizationDescription.__description__("%1$s is the name of the NPC awaiting delivery.\n\n%2$s is the name of the location where NPC awaiting is located.\n"),
							questOffer.npcDeliverToNameText ,questOffer.deliverToLocationNameText
							))
					.addText(LocalizableText.T("A simple task, really. But you'll have to hurry. He needs them right away."))
					.addText(LocalizableText.T("What do you say? Can you deliver some potions for me?"))
				;	
		}
		else if (item.is("estoc_fragile")) {
			dialog =dialog.addText(
					LocalizableText.T("I have a custom sword I need delivered to %1$s who lives in %2$s.",
							GameContextService.LocalizationDescription.__description__("%1$s is the name of the NPC awaiting delivery.\n\n%2$s is the name of the location where NPC awaiting is located.\n"),
							questOffer.npcDeliverToNameText, questOffer.deliverToLocationNameText
							))
					.addText(LocalizableText.T("%1$s asked me to push my limits and make the sharpest blade possible.",
							GameContextService.LocalizationDescription.__description__("%1$s is the name of the NPC awaiting delivery.\n"),
							questOffer.npcDeliverToNameText
							))
					.addText(LocalizableText.T("As a result, the blade extremely fragile. It will break easily, so you must not use it in combat."))
					.addText(LocalizableText.T("What do you say? Can you deliver the sword?"))
				;	
		}
		else {
			// The fallback text names only the destination town, not the recipient.
			dialog =dialog.addText(
					LocalizableText.T("I have a special item I need delivered to a customer in %1$s.",
							questOffer.deliverToLocationNameText
							));
		}
		
		// The reward text comes from the offer's reward list, which holds only the gold stack, so
		// it reads like "55 gold".
		var itemText = questService.getItemText(this.questOffer.rewardItems);
		// The result of addText is not assigned back to dialog. The chain continues from the
		// returned value, so the reward line and both responses are applied to the starting node
		// only through this chain.
		dialog.addText(LocalizableText.T("If you can complete this delivery, and I'll reward you %1$s.",
						GameContextService.LocalizationDescription.__description__("%1$s is the reward, e.g. \"55 gold\"."),
						itemText))
		
				.addResponse(LocalizableText.T("Not interested."), rejectQuest)
				.addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest)
				.applyTo(startingNode);

	}

}
