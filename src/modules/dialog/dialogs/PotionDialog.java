/*
 * Builds the potion seller's conversation: refusal checks first, then a start node that introduces
 * the NPC once, tracked by the met_potion flag, and a standard menu offering trade,
 * identification, alchemy help, wares and leaving. The SharedDialog helpers at the end are handed
 * the same dialog along with potion_standard.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

public class PotionDialog extends DialogConversationFactory
{
	public PotionDialog()
	{
		super("potion");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		if(DialogUtil.refuseTrade(context)) return DialogUtil.refuseTradeDialog(context, npc);
		
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		// Ends the conversation before opening the shop for this NPC.
		var trade = (ICommand)() -> {
			context.dialogService.clearConversation();
			context.mapInteractionService.openShop(npc);
		};
		
		var exit = (ICommand)() -> context.dialogService.clearConversation();
		var firstMeet = (ICommand)() -> context.setFlag("met_potion", "1");
		
		// True only when met_potion reads "1", which the introduction's firstMeet action writes.
		var metNPC = (ICondition)(c) -> context.getFlag("met_potion").equals("1");
		
		var NPCName = npc.npcComponent.getNameText();
		
		DialogOption.create("potion_start")
			.addPath(metNPC, "potion_standard")
			.addPath("potion_introduce")
			.applyTo(dialog);
		
		// The {name} token is swapped for the NPC's name text.
		DialogOption.create("potion_introduce")
			.addText(LocalizableText.T("Hello traveller. I'm {name} and I've got almost every potion you might need."))
			.withTextReplacement("{name}", NPCName)
			.addText(LocalizableText.T("You'd be stupid not to buy a potion! What? You want to die out there!?"))
			.withAction(firstMeet)
			.addPath("potion_standard")
			.applyTo(dialog);
			
		DialogOption.create("potion_standard")
			.markExtendable()
			.addText(LocalizableText.T("What can I do for you?"))
			.addResponse(LocalizableText.T("What do you have to trade?"), trade)
			.addResponse(LocalizableText.T("I need you to identify my potions."), "alchemy_identify_continue")
			.addTrackedResponse(LocalizableText.T("Can you tell me about alchemy?"), "alchemy_help")
			.addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "potion_wares")
			.addResponse(LocalizableText.T("[Leave]"), exit)
			.applyTo(dialog);
			
		// Called once potion_start and potion_standard are both in the dialog, with their ids.
		context.townDialogService.injectContextMessages(dialog, npc, "potion_start", "potion_standard");
		
		DialogOption.create("potion_wares")
			.addText(LocalizableText.T("I sell potions, otherwise known as magical consumable liquids. MCLs, I like to call 'em."))
			.addText(LocalizableText.T("Restoring Vials, Recovery Serums, Blink Potions and - from time to time - I'll even stock rarer potions, like Wizard's Brew."))
			.addText(LocalizableText.T("That said, potions don't come cheap. Though I do have the best prices in town."))
			.addForwardedPath("potion_standard")
			.applyTo(dialog);
		
		// Both helpers get potion_standard as the node to return to.
		SharedDialog.AlchemyHelp(context, dialog, "potion_standard");
		SharedDialog.AlchemyIdentify(context, dialog, "potion_standard");
		
		dialog.setStart("potion_start");
		return dialog;
	}
}
