/*
 * Adds an ironwood turn-in branch to the quest giver's conversation while quest 2 is running and
 * not yet completed. When apply builds the dialog, it counts the player's ironwood once and wires
 * two hand-ins. The larger amount completes the quest through path A and the smaller through path
 * B, and each falls back to a refusal when the count is too low. A tracked question explains where
 * ironwood grows and forwards back to the turn-in menu. Quest state comes from the shared quest 2
 * context read through WoodcuttingQuest2Actions.
 */
package modules.quests.fixed.woodcutting.quest2.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Actions;
import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Context;

public class WoodcuttingQuest2TurnInDialog extends DialogExtender {
	
	private static final long serialVersionUID = 1L;
	/**
	 * This key is a fixed string rather than one from makeKey, so it is the same each time the
	 * dialog is built.
	 */
	private static final String _WHERE_IRONWOOD = "woodcutting_ironwood_question";

	@Override
	public boolean isValid(GameContextService context, Entity npc) {

		// The null check must come first because the later checks read fields of the context. The
		// branch is hidden when there is no context, when the NPC is not the quest giver, or once
		// completed is set.
		var questContext = WoodcuttingQuest2Actions.getQuestContext();
		
		if (questContext == null)
			return false;
		
		if (npc.Id != questContext.npcEntityId)
			return false;
		
		if (questContext.completed)
			return false;
		
		return true;
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation dialog) {
		
		var conversation = dialog.getExtendableOption();
		
		// With no option to hang the response on, apply adds nothing to the dialog.
		if (conversation == null)
			return;

		var questContext = WoodcuttingQuest2Actions.getQuestContext();
		var inventory = context.playerInventory;
		// The count is read only here, so the success or fail choices below reflect the inventory
		// at the moment the dialog is built.
		var ironwoodCount = inventory.itemCount("ironwood", false);
		// The response labels and replies hard-code 15 and 5 separately from these constants, so
		// keep the two in step when the constants change.
		int minimumAmount = WoodcuttingQuest2Context.AMOUNT_GENEROUS;
		int reducedAmount = WoodcuttingQuest2Context.AMOUNT_MODEST;
		
		var _IRONWOOD = "woodcutting_mountain_ironwood";
		// All seven keys are made from the same base, and each option below is registered under
		// its own variable.
		var _TURN_IN = dialog.makeKey(_IRONWOOD);
		var _GIVE_FIFTEEN = dialog.makeKey(_IRONWOOD);
		var _GIVE_FIFTEEN_SUCCESS = dialog.makeKey(_IRONWOOD);
		var _GIVE_FIFTEEN_FAIL = dialog.makeKey(_IRONWOOD);
		var _GIVE_FIVE = dialog.makeKey(_IRONWOOD);
		var _GIVE_FIVE_SUCCESS = dialog.makeKey(_IRONWOOD);
		var _GIVE_FIVE_FAIL = dialog.makeKey(_IRONWOOD);

		// Commands
		ICommand completePathA = () -> {
			var completeCommand = WoodcuttingQuest2Actions.completeQuestPathA(questContext);
			completeCommand.execute();
		};
		
		ICommand completePathB = () -> {
			var completeCommand = WoodcuttingQuest2Actions.completeQuestPathB(questContext);
			completeCommand.execute();
		};
		
		// Start of conversation
		conversation.addResponse(LocalizableText.T("About the ironwood..."), _TURN_IN);
		
		// The [Back] response returns to conversation.key, the option this branch was attached to.
		DialogOption.create(_TURN_IN)
		.addText(LocalizableText.T("Back already, are you? Let's see it."))
		.addResponse(LocalizableText.T("Give 15 ironwood"), _GIVE_FIFTEEN)
		.addResponse(LocalizableText.T("Give 5 ironwood"), _GIVE_FIVE)
		.addTrackedResponse(LocalizableText.T("Where can I find ironwood?"), _WHERE_IRONWOOD)
		.addResponse(LocalizableText.T("[Back]"), conversation.key)
		.applyTo(dialog);
		
		// After the answer, the forwarded path returns the player to the turn-in menu.
		DialogOption.create(_WHERE_IRONWOOD)
		.addText(LocalizableText.T("Ironwood trees are pointy-like, found up in the mountains. That's where the bulk of them are."))
		.addForwardedPath(_TURN_IN).applyTo(dialog);
		
		// Example with thresholds of 15 and 5: holding 7 ironwood gives false and true, so "Give
		// 15" leads to the refusal and "Give 5" leads to path B.
		var sufficientAmount = ironwoodCount >= minimumAmount;
		var sufficientReducedAmount = ironwoodCount >= reducedAmount;
		
		// The success branch is tied to the flag and the plain path is the fallback.
		DialogOption.create(_GIVE_FIFTEEN)
		.addPath(sufficientAmount, _GIVE_FIFTEEN_SUCCESS)
		.addPath(_GIVE_FIFTEEN_FAIL).applyTo(dialog);
		
		DialogOption.create(_GIVE_FIFTEEN_SUCCESS)
		.addText(LocalizableText.T("Now that's ironwood. Straight grain, hardly a knot in it."))
		.addText(LocalizableText.T("You've a woodcutter's eye, you do. Here's your pay."))
		.addText(LocalizableText.T("And here. *he reaches into his pocket*"))
		.addText(LocalizableText.T("Take this. Should fetch a pretty penny..."))
		.addText(LocalizableText.T("Feels good to let that go."))
		.addAction(completePathA)
		.addExitAction()
		.applyTo(dialog);
		
		// No action runs here, so the quest stays open and isValid keeps offering the branch.
		DialogOption.create(_GIVE_FIFTEEN_FAIL)
		.addText(LocalizableText.T("That's not fifteen. Come back when you've got the full haul."))
		.addExitAction()
		.applyTo(dialog);
		
		DialogOption.create(_GIVE_FIVE)
		.addPath(sufficientReducedAmount, _GIVE_FIVE_SUCCESS)
		.addPath(_GIVE_FIVE_FAIL).applyTo(dialog);
		
		// Path B is the reduced reward for the smaller hand-in and also ends the conversation.
		DialogOption.create(_GIVE_FIVE_SUCCESS)
		.addText(LocalizableText.T("That'll see me through the week, I suppose."))
		.addText(LocalizableText.T("I can't give you the full amount, since you only brought 5. Here's your pay, such as it is."))
		.addAction(completePathB)
		.addExitAction()
		.applyTo(dialog);
		
		DialogOption.create(_GIVE_FIVE_FAIL)
		.addText(LocalizableText.T("That's not even five. Go and cut some more."))
		.addExitAction()
		.applyTo(dialog);
	}

}
