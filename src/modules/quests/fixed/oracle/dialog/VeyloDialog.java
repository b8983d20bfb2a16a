/*
 * Builds Veylo's in-temple conversation: a hub of responses, several gated on quest state, and
 * topic nodes that return to the hub. create delegates to standard, which makes every node key
 * under the root "veylo_intro", derives boolean gates from the quest context, attaches each node's
 * options and sets the hub as start. The riddle branch is two levels deep: riddleHelpWhere
 * forwards to riddleHelp, whose Back response returns to the hub.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.oracle.content.OracleActions;

public class VeyloDialog extends DialogConversationFactory {
	private static final long serialVersionUID = 467382132016462488L;

	public VeyloDialog() {
		super("duranki_veylo_dialog");
	}

	@Override
	public DialogConversation create(GameContextService c, Entity npc) {

		return standard(c, npc);
	}

	private DialogConversation standard(GameContextService c, Entity npc) {

		var con = new DialogConversation();
		// Unlike the two town dialogues, the root here is named by a literal string rather than by
		// the factory's key.
		var root = con.makeRootKey("veylo_intro");

		// All node keys are created up front because options refer to nodes built later, for
		// example the hub links to riddleHelp before riddleHelp's own options exist.
		var mainDialogue = con.makeKey(root);
		var veyloPreoccupied = con.makeKey(root);
		var veyloPlace = con.makeKey(root);
		var veyloLeader = con.makeKey(root);
		var veyloBarrier = con.makeKey(root);
		var metOracle = con.makeKey(root);
		var riddleHelp = con.makeKey(root);
		var foundFenwickHurt = con.makeKey(root);
		var riddleHelpWhere = con.makeKey(root);

		var ctx = OracleActions.getQuestContext();
		// True only between reading the note and destroying the door: note read with the door
		// intact gives true, and destroying the door turns it false again even though the note
		// stays read.
		var doorFound = ctx.blockedDoorRoomReadNote && !ctx.blockedDoorDestroyed;
		var fenwickHealed = ctx.fenwickHealed;
		// Both puzzle gates come from dyeiaPuzzleState: at 1 both are true, at any other non-zero
		// value only dyeiaKnown is true, and at 0 neither is.
		var dyeiaKnown = ctx.dyeiaPuzzleState != 0;
		// True once Fenwick is found and false again after he is healed, so this gate and the
		// healed greeting's condition are never both true.
		var fenwickFound = !ctx.fenwickHealed && ctx.fenwickFound;
		var riddleHelpAvailable = ctx.dyeiaPuzzleState == 1; 

		// Each gated response uses one of the flags computed above, and the two greetings take
		// opposite values of fenwickHealed.
		DialogOption.create(mainDialogue).markExtendable()
				.addTextIf(LocalizableText.T("Hmm? Oh, another soul braving these depths. Do you seek wisdom or mere material gain?"),
						!fenwickHealed)
				.addTextIf(LocalizableText.T("You've managed to save Fenwick? Perhaps I misjudged you."), fenwickHealed)
				.addTrackedResponseIf(LocalizableText.T("I'm stuck at a barrier; any ideas?"), veyloBarrier, doorFound)
				.addTrackedResponseIf(LocalizableText.T("I've discovered the Oracle machine."), metOracle, dyeiaKnown)
				.addTrackedResponseIf(LocalizableText.T("I need help solving the Oracle's riddle."), riddleHelp, riddleHelpAvailable)
				.addTrackedResponse(LocalizableText.T("Tell me about this place."), veyloPlace)
				.addTrackedResponse(LocalizableText.T("You look preoccupied."), veyloPreoccupied)
				.addTrackedResponse(LocalizableText.T("Where can I find your leader?"), veyloLeader)
				.addTrackedResponseIf(LocalizableText.T("I found Fenwick, he's hurt."), foundFenwickHurt, fenwickFound)
				.addExitResponse(LocalizableText.T("[Leave]"))
				.applyTo(con);
		
		// Unlike the other topics, this node ends with an explicit Back response instead of a
		// forwarded path, so the follow-up question can be offered alongside the return to the
		// hub.
		DialogOption.create(riddleHelp)
				.addText(LocalizableText.T("Normally, I'd call you mad. Everyone knows the Null machines don't talk."))
				.addText(LocalizableText.T("But this temple - there's something peculiar about it. To tell you the truth, I heard a voice in my mind upon entering the first floor."))
				.addText(LocalizableText.T("If this so-called Oracle wants you to select an item that displays the passage of time, we must consider items influenced by time."))
				.addText(LocalizableText.T("Food comes to mind. What happens to old food? It rots..."))
				.addTrackedResponse(LocalizableText.T("Where am I supposed to find rotten food?"), riddleHelpWhere)
				.addForwardedResponse(LocalizableText.T("[Back]"), mainDialogue)
				.applyTo(con);
		
		// Forwards to riddleHelp rather than the hub, so after this reply the riddle node's
		// choices are offered again.
		DialogOption.create(riddleHelpWhere)
				.addText(LocalizableText.T("Don't ask me. It's you adventurers who are always hording items."))
				.addForwardedPath(riddleHelp)
				.applyTo(con);

		DialogOption.create(foundFenwickHurt)
				.addText(LocalizableText.T("Fenwick is injured, you say? How... pedestrian."))
				.addText(LocalizableText.T(
						"While I am undoubtedly more suited to unraveling the mysteries of arcane machinations, perhaps this is something you could handle?"))
				.addText(LocalizableText.T("A splint or some such should suffice. Basic field medicine, really."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(metOracle)
				.addText(LocalizableText.T("A machine with the power to see the future? That's incredible..."))
				.addText(LocalizableText.T("The sheer amount of energy that would require... It's almost beyond comprehension."))
				.addText(LocalizableText.T("I must consult my texts. There's so much to understand, so much to learn."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(veyloBarrier)
				.addText(LocalizableText.T("You've encountered a barrier? Ah, that is intriguing..."))
				.addText(LocalizableText.T(
						"Machinist creations, you see, are more than mere physical constructs. They contain an inherent energy, a resonance."))
				.addText(LocalizableText.T("If I were you, I'd seek a tool or weapon with the correct... hmm, let's call it an 'energy signature.'"))
				.addText(LocalizableText.T(
						"The machinists were quite meticulous in designing specific tools for their intricate mechanisms."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(veyloPlace)
				.addText(LocalizableText.T(
						"The secrets of this place could fill volumes. There is an energy here, some kind of crystallized magic..."))
				.addText(LocalizableText.T("The cipher eludes me, but not for long."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(veyloPreoccupied)
				.addText(LocalizableText.T("If you must know, I'm engrossed in cataloging the mechanics of this subterranean temple."))
				.addText(LocalizableText.T(
						"Its machinations are absent even from the sacred texts of the Tempest Order. Living machines, can you imagine?"))
				.addText(LocalizableText.T("You haven't perused Gu-Daron's 'Unlocking the Mystery,' have you?"))
				.addText(LocalizableText.T("What am I saying, of course you haven't."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		DialogOption.create(veyloLeader)
				.addText(LocalizableText.T(
						"You'll find Garrick waving his sword at shadows or conferring with our visibly inept scout. Such mundane concerns are beneath me."))
				.addForwardedPath(mainDialogue)
				.applyTo(con);

		// The hub is made the start, so the conversation opens on the greeting and gated responses
		// computed above.
		con.setStart(mainDialogue);

		return con;
	}

}
