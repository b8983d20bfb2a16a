/*
 * Adds the ironwood quest offer to one NPC's conversation. A quest entry leads to an option that
 * explains the request. Its accept response asks the quest service to accept the offer and then
 * leaves the dialog, and the decline response simply exits. The quest offer passed to the
 * constructor supplies both the NPC id that isValid checks and the offer that is accepted.
 */
package modules.quests.fixed.woodcutting.quest2.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.QuestOffer;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class WoodcuttingQuest2OfferDialog extends DialogExtender {
	
	private static final long serialVersionUID = 1L;
	private final QuestOffer questOffer;

	public WoodcuttingQuest2OfferDialog(QuestOffer questOffer) {
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(GameContextService context, Entity npc) {
		// Entity ids are compared, so these options appear only for the NPC the offer was made
		// for.
		return npc.Id == questOffer.npcEntityId;
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation dialog) {
		
		var _TRAILER_TEXT = LocalizableText.T("There's ironwood I need, if you've the legs for a climb.");
		var _ASK = LocalizableText.T("Ask about ironwood.");
		var _IRONWOOD = "woodcutting_mountain_ironwood";

		// The entry is bound to the _IRONWOOD key, and the DialogOption built under that same key
		// below gives the entry its content.
		dialog.addQuestEntry(_TRAILER_TEXT, _ASK, _IRONWOOD);

		// The command only captures context and offer. Acceptance happens when the accept option's
		// action runs, not while the dialog is being built.
		ICommand acceptQuest = () -> context.questService.acceptQuest(questOffer);
		// The accept option's key comes from makeKey on the ironwood key, and the accept response
		// and the option below must share it.
		var _ACCEPT = dialog.makeKey(_IRONWOOD);

		DialogOption.create(_IRONWOOD)
		.addText(LocalizableText.T("Oak's honest wood, but it's common as dirt. What I'm short of is ironwood. Dense, hard, and makes a fine piece of furniture."))
		.addText(LocalizableText.T("Look for a mountain region. That's your best bet. Fifteen ironwood I need in total.", //
				GameContextService.LocalizationDescription.__description__( //
						"\"mountain region\" is a biome name, a kind of terrain on the world map, not a\n" + //
						"named place.\n")))
		.addResponse(LocalizableText.T("I'll help you (accept quest)."), _ACCEPT)
		.addExitResponse(LocalizableText.T("Not interested.")).applyTo(dialog);
		
		// The action accepts the quest before the closing line is shown and the dialog exits.
		DialogOption.create(_ACCEPT)
		.addAction(acceptQuest)
		.addText(LocalizableText.T("Good. And mind your footing."))
		.addExitAction().applyTo(dialog);
	}
}
