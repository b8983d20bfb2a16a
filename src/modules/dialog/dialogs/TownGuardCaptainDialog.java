/*
 * Builds the town guard captain's conversation with the same node ids and structure as the
 * Stonewarden captain, differing only in the spoken text. Refusal checks can return a prepared
 * refusal conversation first. The start node shows the introduction until the
 * met_town_guard_captain flag is "1", then the menu; asking for armor checks the allow_buy_armor
 * stat total and either explains the reputation requirement or opens the NPC shop.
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

public class TownGuardCaptainDialog extends DialogConversationFactory
{
	public TownGuardCaptainDialog()
	{
		super("town_guard_captain");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		if(DialogUtil.refuseTrade(context)) return DialogUtil.refuseTradeDialog(context, npc);
		
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		// Clears the conversation, then opens the NPC shop; run from buy_armor_2.
		var trade = (ICommand)() -> {
			context.dialogService.clearConversation();
			context.mapInteractionService.openNpcShop(npc);
		};
		
		var exit = (ICommand)() -> context.dialogService.clearConversation();
		// This flag name matches StonewardenTownGuardCaptainDialog, so an introduction from either
		// captain counts for both.
		var firstMeet = (ICommand)() -> context.setFlag("met_town_guard_captain", "1");
		
		var metNPC = (ICondition)((c) -> context.getFlag("met_town_guard_captain").equals("1"));
		// Evaluates to true for a stat total of 0.0 or less, which selects the reputation refusal;
		// a positive total such as 2.0 makes it false and leads to the armor pitch.
		var canBuyArmorReputation = (ICondition)(c) -> context.player.statsComponent.getTotal(DefinedStatModifiers.allow_buy_armor) <= 0.0;
		
		// Routes on the met flag: the conditional standard path comes first, and the introduce
		// path is the alternative.
		DialogOption.create("guard_captain_start")
			.addPath(metNPC, "guard_captain_standard")
			.addPath("guard_captain_introduce")
			.applyTo(dialog);
			
		DialogOption.create("guard_captain_introduce")
			.addText(LocalizableText.T("Greetings, traveler. I am the captain of the town guard, responsible for keeping the peace and ensuring the safety of our citizens."))
			.withAction(firstMeet)
			.addPath("guard_captain_standard")
			.applyTo(dialog);
		
		DialogOption.create("guard_captain_standard")
			.markExtendable()
			.addText(LocalizableText.T("How can I assist you today?"))
			.addResponse(LocalizableText.T("Can you sell me some armor?"), "buy_armor")
			.addTrackedResponse(LocalizableText.T("What can you tell me about the local bandits?"), "guard_bandits")
			.addTrackedResponse(LocalizableText.T("How do you maintain the town's safety?"), "town_safety")
			.addResponse(LocalizableText.T("[Leave]"), exit)
			.applyTo(dialog);
		
		// Injected with the start and standard ids once both options are applied.
		context.townDialogService.injectContextMessages(dialog, npc, "guard_captain_start", "guard_captain_standard");
		
		// Holds no text; it only picks between the two armor nodes using canBuyArmorReputation.
		DialogOption.create("buy_armor")
			.addPath(canBuyArmorReputation, "buy_armor_reputation")
			.addPath("buy_armor_2")
			.applyTo(dialog);
		
		// Forwards back to the menu after its three lines, so the player can pick another topic.
		DialogOption.create("buy_armor_reputation")
			.addText(LocalizableText.T("I have access to some high-quality armor, but it's not available to just anyone."))
			.addText(LocalizableText.T("We reserve such armor for those who've truly earned our trust and respect."))
			.addText(LocalizableText.T("Once you've proven yourself and built a strong reputation here, we can discuss it further."))
			.addForwardedPath("guard_captain_standard")
			.applyTo(dialog);
		
		// Ends in the trade action rather than a path, so the conversation is cleared and the shop
		// opened.
		DialogOption.create("buy_armor_2")
			.addText(LocalizableText.T("You've certainly proven yourself around here, but the best protection requires the best materials, which don't come cheap."))
			.addText(LocalizableText.T("It's of exceptional quality, and even for someone as reputable as you, there's a price to be paid."))
			.addAction(trade)
			.applyTo(dialog);
		
		DialogOption.create("guard_bandits")
		.addText(LocalizableText.T("The bandits in this area are a constant nuisance. They prey on travelers and sometimes even attack the town outskirts."))
		.addText(LocalizableText.T("Our guards work tirelessly to protect the people, but we could always use extra help."))
		.addForwardedPath("guard_captain_standard")
		.applyTo(dialog);
		
		DialogOption.create("town_safety")
		.addText(LocalizableText.T("We maintain the town's safety through regular patrols and a strong guard presence."))
		.addText(LocalizableText.T("Our well-trained guards are always on the lookout for any potential threats and are prepared to respond swiftly."))
		.addForwardedPath("guard_captain_standard")
		.applyTo(dialog);
		
		// Both captain classes start at the same id, guard_captain_start.
		dialog.setStart("guard_captain_start");
		return dialog;
	}
}
