/*
 * Adds the carpenter's quest pitch to conversations with the offer's NPC. It builds three linked
 * dialog nodes: the opening pitch under the quest key, an optional haggling branch, and the
 * acceptance node whose action hands the offer to the quest service. Both branches lead to the
 * same acceptance, so calling 25 too much changes only the dialog. Which amount is handed over is
 * chosen later, at turn-in.
 */
package modules.quests.fixed.woodcutting.quest1.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.QuestOffer;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;

public class WoodcuttingQuest1OfferDialog extends DialogExtender {

	private static final long serialVersionUID = 1L;

	private final QuestOffer questOffer;

	public WoodcuttingQuest1OfferDialog(QuestOffer questOffer) {
		this.questOffer = questOffer;
	}

	public boolean isValid(GameContextService s, Entity entity) {
		// Matches only the NPC whose entity id was set when the offer was built.
		return (entity.Id == this.questOffer.npcEntityId);
	}

	public void apply(GameContextService s, Entity entity, DialogConversation conversation) {

		// Set values
		LocalizableText _QUEST_ENTRY = LocalizableText.T("I need someone to gather oak for me.");
		LocalizableText _QUEST_ENTRY_RESPONSE = LocalizableText.T("Ask about oak."); 

		// Quest entry button
		conversation.addQuestEntry(_QUEST_ENTRY, _QUEST_ENTRY_RESPONSE, WoodcuttingQuest1Context.QUEST_KEY);

		// Create response keys
		String _QUEST_TOO_MUCH = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _QUEST_ACCEPT = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);

		// Parts to be added if user chooses appropriate option
		ICommand commandAcceptQuest = () -> {
			s.questService.acceptQuest(this.questOffer);
		};
		
		// Build dialog
		DialogOption.create(WoodcuttingQuest1Context.QUEST_KEY)
		.addText(LocalizableText.T("I'm a carpenter by trade, always have been. Problem is, it's hard to get quality wood these days."))
		.addText(LocalizableText.T("This world doesn't make sense any more."))
		.addText(LocalizableText.T("Ever since I lost her...lost her to whatever cretins crawl around these forests. I just don't want to go out there any more."))
		.addText(LocalizableText.T("I'm a carpenter and I can't even get quality wood. It's pathetic."))
		.addText(LocalizableText.T("But why am I telling you that? I don't know..."))
		.addText(LocalizableText.T("*he stares off into the distance*"))
		.addText(LocalizableText.T("Point is, I need 25 Oak for my work. Will you collect it for me?"))
		.addResponse(LocalizableText.T("25 wood? That's a lot..."), _QUEST_TOO_MUCH)
		.addResponse(LocalizableText.T("I'll help you (accept quest)."), _QUEST_ACCEPT)
		.addExitResponse(LocalizableText.T("Not interested."))
		.applyTo(conversation);
		
		DialogOption.create(_QUEST_TOO_MUCH)
		.addText(LocalizableText.T("What, hard work too good for an adventurer like you?"))
		.addText(LocalizableText.T("Tell you what. Just bring me 5 oak then. That should be enough for my next project. But don't expect the same reward."))
		.addResponse(LocalizableText.T("I'll help you (accept quest)."), _QUEST_ACCEPT)
		.addExitResponse(LocalizableText.T("Not interested."))
		.applyTo(conversation);
		
		DialogOption.create(_QUEST_ACCEPT)
		.addAction(commandAcceptQuest)
		.addText(LocalizableText.T("Good. You know how to fell a tree, I take it?"))
		.addText(LocalizableText.T("It's simple work, if you've the arms for it. The one thing you can't do without is an axe."))
		.addText(LocalizableText.T("Here. Take my old hatchet."))
		.addText(LocalizableText.T("And remember it's oak I want. Oak! Not the ordinary logs. Regular wood's no good for fine work."))
		.addExitAction()
		.applyTo(conversation);
	}
}
