/*
 * Adds a repeatable bloodwood trade to whichever conversation has an extendable menu. It puts a
 * trade response and the shared bloodwood question on that menu, then builds three nodes: a
 * branch, a success node that runs the exchange, and a fail node. The branch checks the player's
 * inventory against the exchange cost at the time the condition is tested.
 */
package modules.quests.fixed.woodcutting.quest3.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;

import dalrovel.ICommand;
import dalrovel.ICondition;

import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Actions;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Context;

public class WoodcuttingBloodwoodExchangeDialog extends DialogExtender implements IHasRequirements {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService gameContext, Entity npc) {
		// Always true, so the trade is offered whenever the owning conversation applies this
		// extender. Gating happens only through the inventory condition on the trade branch.
		return true;
	}

	@Override
	public void apply(GameContextService gameContext, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable menu there is nowhere to attach the trade response, so no nodes
		// are added.
		if (menu == null) return;

		final int costIngredients = WoodcuttingQuest3Context.EXCHANGE_AMOUNT;

		// The three makeKey calls below derive the branch, success and fail node keys from this
		// one root.
		String key = conversation.makeRootKey("woodcutting_bloodwood_trade");
		String _TRADE = conversation.makeKey(key);
		String _TRADE_SUCCESS = conversation.makeKey(key);
		String _TRADE_FAIL = conversation.makeKey(key);

		// This is a lambda over the context it is given, rather than a count read now. The
		// inventory is checked when the branch is resolved.
		ICondition hasBloodwood = (gameCtx) -> gameCtx.playerInventory.hasItem("bloodwood", costIngredients);

		// The exchange command is fetched and run only when the success node's action fires, not
		// when the dialog is built.
		ICommand trade = () -> {
			ICommand exchangeCommand = WoodcuttingQuest3Actions.exchangeBloodwood();
			exchangeCommand.execute();
		};
		
		WoodcuttingQuest3SharedDialog.addBloodwoodQuestion(conversation, menu);
		
		menu.addResponse(T("Can you make another chest?"), _TRADE);
		
		// Paths are listed with the conditional one first. The unconditional path acts as the
		// fallback when the player lacks enough bloodwood.
		DialogOption.create(_TRADE)
			.addPath(hasBloodwood, _TRADE_SUCCESS)
			.addPath(_TRADE_FAIL)
			.applyTo(conversation);

		DialogOption.create(_TRADE_SUCCESS)
			.addText(T("Two more logs. Aye, I'll make you another."))
			.addText(T("Same wood, same roots. It'll find its way to the rest of them."))
			.addAction(trade)
			.addExitAction()
			.applyTo(conversation);

		DialogOption.create(_TRADE_FAIL)
			.addText(T("Bring me two bloodwood and I'll cut you another. Same as before."))
			.addText(T("I'll not go out for it myself. You know that by now."))
			.addExitAction()
			.applyTo(conversation);

	}

	/**
	 * Both item ids used by this trade are checked in the item bank.
	 */
	@Override
	public void checkRequirements() {
		ItemBank bank = ItemBank.instance;
		bank.checkRequirement("bloodwood");
		bank.checkRequirement("furniture_bloodwood_chest");
	}
	
}
