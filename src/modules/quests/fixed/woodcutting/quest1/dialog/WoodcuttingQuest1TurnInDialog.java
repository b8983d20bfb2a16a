/*
 * Adds the turn-in conversation for the oak quest to the carpenter's dialog while the quest
 * context exists and is not completed. It hangs an "About the oak..." response off the
 * conversation's extendable option, then branches on whether the player holds 25 or 5 oak, using a
 * count taken when apply runs. A successful branch runs the matching completion command, which
 * sets the completed flag so this dialog stops applying afterwards; a failed branch just exits.
 */
package modules.quests.fixed.woodcutting.quest1.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Actions;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;

public class WoodcuttingQuest1TurnInDialog extends DialogExtender {

	private static final long serialVersionUID = 1L;

	/**
	 * A fixed key rather than one made by the conversation, used with a tracked response; its node
	 * answers the question and then forwards back to the turn-in menu.
	 */
	private static final String _WHERE_OAK = "woodcutting_oak_question";

	/**
	 * Checks three things in order: a stored context, the right NPC, and an unfinished quest. With
	 * no context stored it returns false before npcEntityId is read.
	 */
	public boolean isValid(GameContextService s, Entity entity) {
		WoodcuttingQuest1Context questContext = WoodcuttingQuest1Actions.getQuestContext();
		if (questContext == null) {
			return false;
		}
		if (entity.Id != questContext.npcEntityId) {
			return false;
		} 
		if (questContext.completed) {
			return false;
		}
		return true;
	}

	public void apply(GameContextService s, Entity entity, DialogConversation conversation) {

		// Check extendable dialog option.
		DialogOption extendableOption = conversation.getExtendableOption();
		// With no option to extend there is nowhere to attach the entry response, so nothing is
		// added.
		if (extendableOption == null) {
			return;
		}

		// Set values
		WoodcuttingQuest1Context questContext = WoodcuttingQuest1Actions.getQuestContext();
		int amountRequired = WoodcuttingQuest1Context.AMOUNT_GENEROUS;
		int discountAmount = WoodcuttingQuest1Context.AMOUNT_MODEST;
		
		// Counted once here, and both amount checks below use this count. With 12 oak, for
		// example, the 25 choice goes to the fail node and the 5 choice to the success node.
		int amountInInventory = s.playerInventory.itemCount(WoodcuttingQuest1Context.ITEM_KEY, false);
		
		// Seven keys, one for each node built below, so responses and paths can refer to nodes
		// before those nodes are created.
		String _TURN_IN = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _GIVE_GENEROUS = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _GIVE_GENEROUS_SUCCESS = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _GIVE_GENEROUS_FAIL = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _GIVE_MODEST = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _GIVE_MODEST_SUCCESS = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		String _GIVE_MODEST_FAIL = conversation.makeKey(WoodcuttingQuest1Context.QUEST_KEY);
		
		// Wrapped so the action command is built only when the node's action runs, using the
		// context read earlier in apply.
		ICommand commandCompleteQuestPathA = () -> {
			ICommand questAction = WoodcuttingQuest1Actions.completeQuestPathA(questContext);
			questAction.execute();
		};
		
		ICommand commandCompleteQuestPathB = () -> {
			ICommand questAction = WoodcuttingQuest1Actions.completeQuestPathB(questContext);
			questAction.execute();
		};

		// Add initial option
		extendableOption
		.addResponse(LocalizableText.T("About the oak..."), _TURN_IN);

		// Add body
		DialogOption.create(_TURN_IN)
		.addText(LocalizableText.T("Back, are you? Let's see what you've got."))
		.addResponse(LocalizableText.T("Give 25 oak"), _GIVE_GENEROUS)
		.addResponse(LocalizableText.T("Give 5 oak"), _GIVE_MODEST)
		.addTrackedResponse(LocalizableText.T("Where can I find oak?"), _WHERE_OAK)
		.addResponse(LocalizableText.T("[Back]"), extendableOption.key)
		.applyTo(conversation);

		DialogOption.create(_WHERE_OAK)
		.addText(LocalizableText.T("Oak grows in forests. Sometimes across the plains too. You'll not have to go far.",
				GameContextService.LocalizationDescription.__description__("\"forests\" and \"plains\" are biome names, the kinds of terrain on the world map,\nnot woodland in general.\n")))
		.addForwardedPath(_TURN_IN)
		.applyTo(conversation);
		
		DialogOption.create(_GIVE_GENEROUS)
		.addPath(amountInInventory >= amountRequired, _GIVE_GENEROUS_SUCCESS)
		.addPath(_GIVE_GENEROUS_FAIL)
		.applyTo(conversation);
		
		DialogOption.create(_GIVE_GENEROUS_SUCCESS)
		.addText(LocalizableText.T("Well now. That's quality wood, and plenty of it."))
		.addText(LocalizableText.T("There's your pay. Earned it honestly, you did."))
		.addText(LocalizableText.T("And keep the hatchet. It's no use to me sat on a shelf."))
		.addText(LocalizableText.T("Now. Speak to me again if you want another job. There's harder work, if you've a mind for it."))
		.addAction(commandCompleteQuestPathA)
		.addExitAction()
		.applyTo(conversation);
		
		DialogOption.create(_GIVE_GENEROUS_FAIL)
		.addText(LocalizableText.T("That's not twenty-five. Come back when it is."))
		.addExitAction()
		.applyTo(conversation);

		DialogOption.create(_GIVE_MODEST)
		.addPath(amountInInventory >= discountAmount, _GIVE_MODEST_SUCCESS)
		.addPath(_GIVE_MODEST_FAIL)
		.applyTo(conversation);
		
		DialogOption.create(_GIVE_MODEST_SUCCESS)
		.addText(LocalizableText.T("Hmm. It's something. Not what I hoped for, but it'll do."))
		.addText(LocalizableText.T("Small job, small pay. That's the way of it."))
		.addText(LocalizableText.T("Keep the hatchet all the same. You'll get more use from it than I will."))
		.addText(LocalizableText.T("Now. There's harder work, if you've a mind for it."))
		.addAction(commandCompleteQuestPathB)
		.addExitAction()
		.applyTo(conversation);
		
		DialogOption.create(_GIVE_MODEST_FAIL)
		.addText(LocalizableText.T("That's not even five. Go and cut some more."))
		.addExitAction()
		.applyTo(conversation);

	}
}
