/*
 * Builds the mountain town guard captain's conversation, which gates armor sales on a player stat.
 * After the refusal checks, the start node introduces the captain once, recorded in the
 * met_town_guard_captain flag, then moves to a standard menu of armor, two tracked topics and
 * leaving. Asking for armor branches on the allow_buy_armor stat total: either a refusal speech
 * that forwards back to the menu, or a pitch whose action opens the NPC shop.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

public class StonewardenTownGuardCaptainDialog extends DialogConversationFactory
{
	public StonewardenTownGuardCaptainDialog()
	{
		super("stonewarden_town_guard_captain");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		if(DialogUtil.refuseTrade(context)) return DialogUtil.refuseTradeDialog(context, npc);
		
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		// Clears the conversation before opening the shop through openNpcShop.
		var trade = (ICommand)() -> {
			context.dialogService.clearConversation();
			context.mapInteractionService.openNpcShop(npc);
		};
		
		var exit = (ICommand)() -> context.dialogService.clearConversation();
		// TownGuardCaptainDialog writes and reads the same flag, so meeting either captain marks
		// both as met.
		var firstMeet = (ICommand)() -> context.setFlag("met_town_guard_captain", "1");
		
		var metNPC = (ICondition)((c) -> context.getFlag("met_town_guard_captain").equals("1"));
		// Holds when the total is zero or below and then routes to the refusal node; e.g. a total
		// of 0.0 gives buy_armor_reputation, while 1.0 fails the check and falls through to
		// buy_armor_2.
		var canBuyArmorReputation = (ICondition)(c) -> context.player.statsComponent.getTotal(DefinedStatModifiers.allow_buy_armor) <= 0.0;
		
		DialogOption.create("guard_captain_start")
			.addPath(metNPC, "guard_captain_standard")
			.addPath("guard_captain_introduce")
			.applyTo(dialog);
			
		// Sets the shared met flag via firstMeet, then continues to the menu.
		DialogOption.create("guard_captain_introduce")
			.addText(LocalizableText.T("Greetings! As the lead sentry of this fine mountain town, it is my duty to maintain order and ensure the safety of our esteemed community."))
			.withAction(firstMeet)
			.addPath("guard_captain_standard")
			.applyTo(dialog);
		
		DialogOption.create("guard_captain_standard")
			.markExtendable()
			.addText(LocalizableText.T("How may I assist you?"))
			.addResponse(LocalizableText.T("Can you sell me some armor?"), "buy_armor")
			.addTrackedResponse(LocalizableText.T("What can you tell me about the local bandits?"), "guard_bandits")
			.addTrackedResponse(LocalizableText.T("How do you maintain the town's safety?"), "town_safety")
			.addResponse(LocalizableText.T("[Leave]"), exit)
			.applyTo(dialog);
		
		// Injected with the start and standard ids once both options are applied.
		context.townDialogService.injectContextMessages(dialog, npc, "guard_captain_start", "guard_captain_standard");
		
		// A routing node with no text of its own: the stat condition is listed first, and the
		// unconditional buy_armor_2 path second.
		DialogOption.create("buy_armor")
			.addPath(canBuyArmorReputation, "buy_armor_reputation")
			.addPath("buy_armor_2")
			.applyTo(dialog);
		
		DialogOption.create("buy_armor_reputation")
			.addText(LocalizableText.T("The honor of wearing Stonewarden armor is a privilege only bestowed upon those who have earned our trust and admiration."))
			.addText(LocalizableText.T("Establish yourself as a respected member of our town, and perhaps we might explore the realm of such remarkable armaments."))
			.addForwardedPath("guard_captain_standard")
			.applyTo(dialog);
		
		// It has no path or response back to the menu; its trade action clears the conversation
		// and opens the shop.
		DialogOption.create("buy_armor_2")
			.addText(LocalizableText.T("Your assistance has not gone unnoticed, adventurer. However, there is a steep cost for such exceptional quality."))
			.addText(LocalizableText.T("Are you prepared to pay the price for our exclusive wares?"))
			.addAction(trade)
			.applyTo(dialog);
		
		DialogOption.create("guard_bandits")
			.addText(LocalizableText.T("The miscreants hounding our lands are an incessant annoyance, waylaying travelers in the nearby foothills."))
			.addText(LocalizableText.T("Our guards are some of the finest in the land, yet we'd not refuse a helping hand."))
			.addForwardedPath("guard_captain_standard")
			.applyTo(dialog);
		
		DialogOption.create("town_safety")
			.addText(LocalizableText.T("We ensure order through diligent patrols and constant watchfulness."))
			.addText(LocalizableText.T("Our guardsmen are as impenetrable as the stone that bore them."))
			.addForwardedPath("guard_captain_standard")
			.applyTo(dialog);
		
		// The conversation always opens at guard_captain_start, where the met check picks
		// introduce or standard.
		dialog.setStart("guard_captain_start");
		return dialog;
	}
}
