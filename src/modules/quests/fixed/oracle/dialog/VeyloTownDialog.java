/*
 * Builds Veylo's town conversation: a hub with a fixed greeting plus one line chosen by whether
 * Fenwick was healed, and two topic nodes that forward back to the hub. create makes the node keys
 * under a root named by the factory's key, reads the quest context once, attaches each node's
 * options, then makes the hub the start.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.oracle.content.OracleActions;

public class VeyloTownDialog extends DialogConversationFactory {
	private static final long serialVersionUID = 467382132016462488L;

	public VeyloTownDialog() {
		super("duranki_veylo_town_dialog");
	}

	@Override
	public DialogConversation create(GameContextService c, Entity npc) {

		var con = new DialogConversation();
		var root = con.makeRootKey(key);

		var mainDialogue = con.makeKey(root);
		var shroudedFigure = con.makeKey(root);
		var oracleMachine = con.makeKey(root);

		var ctx = OracleActions.getQuestContext();
		// Copied from the quest context when create runs, so the greeting reflects quest state at
		// build time rather than when it is shown.
		var fenwickHealed = ctx.fenwickHealed;

		// The unconditional line comes first, followed by two lines with opposite fenwickHealed
		// conditions, so for any state exactly one of that pair has a true flag.
		DialogOption.create(mainDialogue)
				.addText(
						LocalizableText.T("Ah, the intrepid explorer returns, basking in the glory that perhaps should have been shared."))
				.addTextIf(
						LocalizableText.T(
								"What happened to Fenwick? I suppose you left him for dead. Couldn't wait for my assistance, could you?"),
						!fenwickHealed)
				.addTextIf(LocalizableText.T(
						"Fenwick survived, then? Fortuitous. I presume my imminent solutions were not required after all."), fenwickHealed)
				.addTrackedResponse(LocalizableText.T("Do you know who sent you into the cave?"), shroudedFigure)
				.addTrackedResponse(LocalizableText.T("There's something I discovered there... (explain Oracle)"), oracleMachine)
				.addExitResponse(LocalizableText.T("[Leave]"))
				.applyTo(con);

		// Repeats the three lines of the metOracle node in VeyloDialog, built separately here as
		// its own node under this conversation's root.
		DialogOption.create(oracleMachine)
				.addText(LocalizableText.T("A machine with the power to see the future? That's incredible..."))
				.addText(LocalizableText.T("The sheer amount of energy that would require... It's almost beyond comprehension."))
				.addText(LocalizableText.T("I must consult my texts. There's so much to understand, so much to learn."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(shroudedFigure)
				.addText(
						LocalizableText.T("He struck me as someone decidedly fixated on acquiring ancient artifacts, perhaps to a fault."))
				.addText(LocalizableText.T(
						"Typical of collectors who dabble in the arcane\u2014they seldom grasp the true nature of what they seek."))
				.addText(LocalizableText.T(
						"One thing does trouble me, however... how he came by knowledge of this temple's location. It's not something easily discovered."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		con.setStart(mainDialogue);

		return con;
	}

}
