/*
 * Lets the player hand bloodwood to the quest npc while the quest context exists, targets this npc
 * and is not completed. It reads the player's bloodwood count once when apply runs. It then
 * branches to a success node that runs the hand-over, or a fail node that just exits. It also adds
 * the shared bloodwood question to the menu.
 */
package modules.quests.fixed.woodcutting.quest3.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.items.PlayerInventory;

import dalrovel.ICommand;

import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Actions;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Context;

public class WoodcuttingQuest3TurnInDialog extends DialogExtender {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService gameContext, Entity npc) {
		// A null context hides the dialog. This is the same gating as the return dialog's isValid.
		WoodcuttingQuest3Context questContext = WoodcuttingQuest3Actions.getQuestContext();
		if (questContext == null) return false;
		
		if (npc.Id != questContext.npcEntityId) {
			return false;
		}
		
		if (questContext.completed) {
			return false;
		}
		
		return true;
	}

	@Override
	public void apply(GameContextService gameContext, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) return;
		
		// This is captured by the hand-over lambda, so the hand-over uses the context read here.
		WoodcuttingQuest3Context questContext = WoodcuttingQuest3Actions.getQuestContext();
		PlayerInventory playerInventory = gameContext.playerInventory;

		// The count is taken now, when apply runs, not when the player picks the response. Items
		// gained or lost afterwards do not change the branch.
		final int bloodwoodCount = playerInventory.itemCount("bloodwood", false);
		final int costIngredients = WoodcuttingQuest3Context.AMOUNT_REQUIRED;
		
		String key = "woodcutting_bloodwood";
		String _GIVE = conversation.makeKey(key);
		String _GIVE_SUCCESS = conversation.makeKey(key);
		String _GIVE_FAIL = conversation.makeKey(key);

		// The hand-over command is fetched and run only when the success node's action fires.
		ICommand handOver = () -> {
			ICommand handOverCommand = WoodcuttingQuest3Actions.handOverBloodwood(questContext);
			handOverCommand.execute();
		};

		menu.addResponse(T("I have the bloodwood."), _GIVE);
		
		WoodcuttingQuest3SharedDialog.addBloodwoodQuestion(conversation, menu);

		// This is a plain boolean fixed at build time. With a requirement of 2, holding 1 log goes
		// to the fail node, while 2 or 3 logs go to success. The unconditional path is the
		// fallback.
		DialogOption.create(_GIVE)
			.addPath(bloodwoodCount >= costIngredients, _GIVE_SUCCESS)
			.addPath(_GIVE_FAIL)
			.applyTo(conversation);
		
		DialogOption.create(_GIVE_SUCCESS)
			.addText(T("You actually felled one? I'll be damned."))
			.addText(T("*he sets the logs down and runs a thumb along the grain*"))
			.addText(T("Red the whole way through. Never thought I'd see a piece again."))
			.addText(T("Leave the timber with me. Come back tomorrow, and I'll have something worthy of it."))
			.addAction(handOver)
			.addExitAction()
			.applyTo(conversation);
			
		DialogOption.create(_GIVE_FAIL)
			.addText(T("I need two logs. Bloodwood, mind you."))
			.addExitAction()
			.applyTo(conversation);
	}

}
