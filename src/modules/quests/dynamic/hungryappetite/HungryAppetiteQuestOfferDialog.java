/*
 * Adds the accept-quest conversation to the NPC that made a hungry appetite offer. isValid limits
 * it to that NPC's entity id. apply resolves the requested food, registers a quest entry under
 * quest_hungry and builds the option for it. That option's two responses either just close the
 * dialog or close it and then accept the offer through the quest service.
 */
package modules.quests.dynamic.hungryappetite;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class HungryAppetiteQuestOfferDialog extends DialogExtender {
	private static final long serialVersionUID = 6268054716335570852L;
	private final int npcEntityId;
	private final HungryAppetiteQuestOffer questOffer;

	public HungryAppetiteQuestOfferDialog(HungryAppetiteQuestOffer questOffer, int npcEntityId) {
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}

	/**
	 * @see dot.data.dialog.DialogExtender#isValid(dot.GameContextService, dot.engine.component.Entity)
	 **/
	@Override
	public boolean isValid(GameContextService game, Entity npc) {
		// Only add the options to the selected NPC.
		if (npc.Id != npcEntityId)
			return false;

		return true;
	}

	/**
	 * This function adds to the provided dialog conversation a quest option 
	 * which allows the player to accept this quest.
	 * @see dot.data.dialog.DialogExtender#apply(dot.GameContextService, dot.engine.component.Entity, dot.data.dialog.DialogConversation)
	 **/
	@Override
	public void apply(GameContextService game, Entity npc, DialogConversation conversation) {

		// getSafe is used so an unknown key can be caught by the null check below rather than
		// here.
		ItemData selected = ItemBank.instance.getSafe(questOffer.selectedItem);
		
		// Fall back to a default item if the selected one can't be found.
		if (selected == null) {
			selected = ItemBank.instance.getSafe("meat_pie_superb");
			// The offer's key is rewritten as well, so createQuest and the turn-in dialog later
			// resolve the same fallback food.
			questOffer.selectedItem = "meat_pie_superb";
		}
		
		// If the fallback is unknown too, no quest entry is added and this NPC shows nothing for
		// the quest.
		if (selected == null)
			return;
		
		// Add quest option
		LocalizableText trailerText = LocalizableText.T(
				"I'm looking for someone to sell me a %1$s.",
				GameContextService.LocalizationDescription.__description__(
						"%1$s is the name of the food, e.g. \"Fruit Tart\"."), selected.nameText);
		// The item name is lower-cased before it is inserted, e.g. Fruit Tart becomes fruit tart.
		LocalizableText askText = LocalizableText.T("Ask about %1$s._::_item",
				GameContextService.LocalizationValue.__value__("Ask about %1$s."),
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the name of the item, \
						e.g. "Elderberry" or "fruit tart".
						"""),
				selected.nameText.toLowerCase());
		String key = "quest_hungry";
		// The entry uses the same key as the DialogOption built below, which is what links the
		// entry to that option's text and responses.
		conversation.addQuestEntry(trailerText, askText, key);
		
		// Accepting clears the conversation first and then hands the shared offer object to the
		// quest service.
		ICommand acceptQuest = () -> {
			game.dialogService.clearConversation();
			game.questService.acceptQuest(questOffer);
		};
		
		ICommand rejectQuest = () -> game.dialogService.clearConversation();

		DialogOption.create(key)
				.addText(LocalizableText.T("I'm not ashamed to admit, I have a serious appetite."))
				.addText(LocalizableText.T("And right now I am craving for a %1$s.",
						GameContextService.LocalizationDescription.__description__(
								"%1$s is the name of the food, e.g. \"Fruit Tart\"."), selected.nameText))
				.addText(LocalizableText.T("If you'll bring me one, I'd pay more than triple its price!"))
				.addResponse(LocalizableText.T("Not interested."), rejectQuest)
				.addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest)
				.applyTo(conversation);
	}
}
