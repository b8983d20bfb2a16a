/*
 * Lets the npc named in a quest offer pitch the bloodwood quest. It adds a quest entry whose key
 * is also the pitch node's key. The pitch offers an accept response that leads to a node that
 * accepts the offer and closes the dialog. Declining uses a plain exit response.
 */
package modules.quests.fixed.woodcutting.quest3.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.QuestOffer;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class WoodcuttingQuest3OfferDialog extends DialogExtender {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds both the npc id used by isValid and the offer handed to the quest service on
	 * acceptance.
	 */
	private final QuestOffer questOffer;

	public WoodcuttingQuest3OfferDialog(QuestOffer questOffer) {
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(GameContextService gameContext, Entity npc) {
		// Only the npc tied to this offer gets the quest entry. Other npcs skip apply entirely.
		return npc.Id == this.questOffer.npcEntityId;
	}

	@Override
	public void apply(GameContextService gameContext, Entity npc, DialogConversation conversation) {
		LocalizableText trailerText = T("There's a rare wood I've been looking for.");
		LocalizableText askText = T("Ask about the rare wood.");
		String key = "woodcutting_bloodwood";
		// The same key string becomes the pitch node's key below, linking the entry to that node.
		conversation.addQuestEntry(trailerText, askText, key);

		// This captures gameContext from this apply call, and runs only when the accept node's
		// action fires.
		ICommand acceptQuest = () -> {
			gameContext.questService.acceptQuest(questOffer);
		};

		String _QUEST_ACCEPT = conversation.makeKey(key);

		DialogOption.create(key)
				.addText(T("You've done well by me. Better than I expected, if I'm honest."))
				.addText(T("There's one more challenge, if you've a mind for it."))
				.addText(T("Bloodwood. It grows dark, red through the grain."))
				.addText(T("I won't lie, bloodwood trees are rare. Difficult to find and difficult to cut."))
				.addText(T("But with wood like that... I could craft up something really special."))
				.addResponse(T("I'll help you (accept quest)."), _QUEST_ACCEPT)
				.addExitResponse(T("Not interested."))
				.applyTo(conversation);

		// The action is added before the text, so the quest is accepted as this node is reached.
		DialogOption.create(_QUEST_ACCEPT)
				.addAction(acceptQuest)
				.addText(T("Two logs. That's all I ask."))
				.addExitAction()
				.applyTo(conversation);
	}

}
