/*
 * Presents a quest offer as a trailer entry in the conversation of the NPC named by the offer,
 * followed by a tree of nodes. The root node uses the literal key blooming_dread, which is both
 * the target of the quest entry and the base from which the other node keys are made. Accepting
 * calls the quest service's acceptQuest with the stored offer, then continues to the briefing
 * nodes. Refusing only exits and runs no action.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestOffer;

public class BloomingDreadQuestOfferDialog extends DialogExtender {
	private static final long serialVersionUID = 1L;
	/**
	 * The offer is used both for the NPC id check and for the acceptQuest command.
	 */
	private final BloomingDreadQuestOffer questOffer;

	public BloomingDreadQuestOfferDialog(BloomingDreadQuestOffer questOffer) {
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// Only the NPC whose id the offer carries shows this entry.
		return entity.Id == questOffer.npcEntityId;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		LocalizableText trailerText = LocalizableText.T("I need an adventurer to retrieve a rare flower.");
		LocalizableText askText = LocalizableText.T("Ask about the flower.");
		// The key is used as-is for the root node, so the entry registered below and the first
		// DialogOption point at the same node.
		String key = "blooming_dread";

		conversation.addQuestEntry(trailerText, askText, key);

		// This is deferred, so acceptance happens only when the accept node runs.
		ICommand acceptQuest = () -> service.questService.acceptQuest(questOffer);

		String _QUEST_ACCEPT = conversation.makeKey(key);
		String _QUEST_REFUSE = conversation.makeKey(key);
		String _QUEST_MORE_INFO = conversation.makeKey(key);
		String _QUEST_ACCEPT_FOLLOWUP = conversation.makeKey(key);
		String _QUEST_FLOWER_WARNING = conversation.makeKey(key);

		// The tracked question leads to more information. Both accept routes target _QUEST_ACCEPT,
		// so the quest is accepted in one place.
		DialogOption.create(key)
			.addText(LocalizableText.T("The land grows darker by the day - monsters, magic, and even the plants have turned strange."))
			.addText(LocalizableText.T("I've heard whispers of a creeping vine, something alive and unnatural."))
			.addText(LocalizableText.T("They say it's called a Nyris Vine, and it sometimes blooms flowers, bright and strange."))
			.addTrackedResponse(LocalizableText.T("What makes the flower so important?"), _QUEST_MORE_INFO)
			.addResponse(LocalizableText.T("Not interested."), _QUEST_REFUSE)
			.addResponse(LocalizableText.T("I'll help you (accept quest)."), _QUEST_ACCEPT)
			.applyTo(conversation);

		DialogOption.create(_QUEST_MORE_INFO)
			.addText(LocalizableText.T("The Nyris Vine it grows from... no one knows where it came from."))
			.addText(LocalizableText.T("They say it spreads fast, overtakes entire areas, and leaves nothing alive."))
			.addText(LocalizableText.T("If I can study one of those blooms, maybe I can understand what is happening, or even how to stop it."))
			.addResponse(LocalizableText.T("Not interested."), _QUEST_REFUSE)
			.addResponse(LocalizableText.T("I'll help you (accept quest)."), _QUEST_ACCEPT)
			.applyTo(conversation);

		DialogOption.create(_QUEST_REFUSE)
			.addText(LocalizableText.T("I will not force you. It is no small task to face something like this."))
			.addText(LocalizableText.T("But if you change your mind, the offer remains."))
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);

		// Accept the quest, then continue to the followup dialog.
		DialogOption.create(_QUEST_ACCEPT)
			.addAction(acceptQuest)
			.addPath(_QUEST_ACCEPT_FOLLOWUP)
			.applyTo(conversation);

		// This node is reached only after acceptQuest has run. The warning node loops back here,
		// so the player can reread it before leaving.
		DialogOption.create(_QUEST_ACCEPT_FOLLOWUP)
			.addText(LocalizableText.T("Thank you. But listen closely - this is no ordinary plant."))
			.addText(LocalizableText.T("It reacts violently to threats. Whatever you do, do not attack it. Just pick the flower and leave."))
			.addTrackedResponse(LocalizableText.T("Why is it dangerous?"), _QUEST_FLOWER_WARNING)
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);

		// Both the reply and the forwarded path return to _QUEST_ACCEPT_FOLLOWUP, so this node has
		// no exit of its own.
		DialogOption.create(_QUEST_FLOWER_WARNING)
			.addText(LocalizableText.T("The Nyris Vine has its own mind, or so they say. It grows, spreads, and twists through the earth, like it is searching for something."))
			.addText(LocalizableText.T("Disturbing it might wake something worse. I do not know what, but... be careful. Pick the flower and leave the rest alone."))
			.addText(LocalizableText.T("I've marked a location on your map where it was last seen."))
			.addResponse(LocalizableText.T("I'll find it."), _QUEST_ACCEPT_FOLLOWUP)
			.addForwardedPath(_QUEST_ACCEPT_FOLLOWUP)
			.applyTo(conversation);
	}
}
