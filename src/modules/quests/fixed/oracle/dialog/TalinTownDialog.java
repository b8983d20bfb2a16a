/*
 * Builds Talin's town conversation: a single hub node whose opening line depends on whether
 * Fenwick was healed, with two topic nodes that each forward back to the hub. create makes every
 * node key under a root named by the factory's key before any option refers to them, reads the
 * quest context once, attaches each node's options, then makes the hub the start.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.oracle.content.OracleActions;

public class TalinTownDialog extends DialogConversationFactory {
	private static final long serialVersionUID = 467382132016462488L;

	public TalinTownDialog() {
		super("duranki_talin_town_dialog");
	}

	@Override
	public DialogConversation create(GameContextService c, Entity npc) {

		var con = new DialogConversation();
		var root = con.makeRootKey(key);

		var mainDialogue = con.makeKey(root);
		var shroudedFigure = con.makeKey(root);
		var oracleMachine = con.makeKey(root);

		// The quest context is read once per create call, so fenwickHealed reflects quest state
		// when the conversation is built, not when a line is shown.
		var ctx = OracleActions.getQuestContext();
		var fenwickHealed = ctx.fenwickHealed;

		// The two opening lines take opposite conditions, so for any quest state one line's flag
		// is true and the other's is false.
		DialogOption.create(mainDialogue)
				.addTextIf(LocalizableText.T("We're all safe, thanks to you! What a story this will make!"), fenwickHealed)
				.addTextIf(LocalizableText.T("I can't believe Fenwick's gone... I'll miss him."), !fenwickHealed)
				.addTrackedResponse(LocalizableText.T("Do you know who sent you into the cave?"), shroudedFigure)
				.addTrackedResponse(LocalizableText.T("There's something I discovered there... (explain Oracle)"), oracleMachine)
				.addExitResponse(LocalizableText.T("[Leave]"))
				.applyTo(con);

		DialogOption.create(oracleMachine)
				.addText(LocalizableText.T("Wow, that's so exciting! A real Oracle that can see into the future?"))
				.addText(LocalizableText.T("I'd love to see it myself... but, you know, with all the danger, I think I'm better off staying here."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(shroudedFigure)
				.addText(LocalizableText.T("He seemed like someone out of an old tale, didn't he? Mysterious and dark, like he was hiding something."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		con.setStart(mainDialogue);

		return con;
	}

}
