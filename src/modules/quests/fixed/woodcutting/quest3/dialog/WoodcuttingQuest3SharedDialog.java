/*
 * Adds a reusable "about the bloodwood" sub-menu to a given menu. It is an empty node with one
 * tracked question, whose answer forwards back to the sub-menu, plus a back response to the
 * original menu. The offer-side dialogs call it to share this lore branch.
 */
package modules.quests.fixed.woodcutting.quest3.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;

public class WoodcuttingQuest3SharedDialog {
	
	/**
	 * These keys are fixed strings, not made through makeKey, so each call on a conversation
	 * reuses the same two node keys.
	 */
	private static final String _BLOODWOOD = "woodcutting_bloodwood_question";
	private static final String _SPECIAL = "woodcutting_bloodwood_answer";

	public static void addBloodwoodQuestion(DialogConversation conversation, DialogOption menu) {
		menu.addForwardedResponse(T("About the bloodwood..."), _BLOODWOOD);
		
		// The node starts with no text. Its only content is the responses added after it is
		// applied.
		DialogOption node = DialogOption.create(_BLOODWOOD)
			.applyTo(conversation);
		
		// The question is added before the back response, so it is listed first.
		addBloodwoodAnswer(conversation, node);
		
		// Forwarding to menu.key returns the player to the menu that called this method.
		node.addForwardedResponse(T("[Back]"), menu.key);
	}
	
	private static void addBloodwoodAnswer(DialogConversation conversation, DialogOption node) {
		// The answer node forwards back to this sub-menu, so the player can read it and then pick
		// back.
		node.addTrackedResponse(T("What makes bloodwood special?"), _SPECIAL);
		
		DialogOption.create(_SPECIAL)
			.addText(T("Bloodwoods are old trees with deep roots. There's power in that wood."))
			.addText(T("Chopping a bloodwood tree gives a man a strange feeling. Most choose to leave them be."))
			.addText(T("Shouldn't be a problem for an adventurer like you."))
			.addForwardedPath(node.key)
			.applyTo(conversation);
	}
	
}
