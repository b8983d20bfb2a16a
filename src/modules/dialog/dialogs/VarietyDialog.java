/*
 * Builds the variety store's conversation. After both refusal checks, the start node sends a
 * first-time visitor through a one-line introduction naming the NPC, whose action sets met_variety
 * to "1", and sends later visitors straight to the standard menu. That menu offers trade, a wares
 * topic that forwards back, and leaving.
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

public class VarietyDialog extends DialogConversationFactory
{
	public VarietyDialog()
	{
		super("variety");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		if(DialogUtil.refuseTrade(context)) return DialogUtil.refuseTradeDialog(context, npc);
		
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		// Clears the conversation and then opens this NPC's shop via openShop.
		var trade = (ICommand)() -> {
			context.dialogService.clearConversation();
			context.mapInteractionService.openShop(npc);
		};
		
		var exit = (ICommand)() -> context.dialogService.clearConversation();
		var firstMeet = (ICommand)() -> context.setFlag("met_variety", "1");
		
		// Reads the flag that firstMeet writes; any value other than "1" keeps the introduction
		// path.
		var metNPC = (ICondition)(c) -> context.getFlag("met_variety").equals("1");
		
		var NPCName = npc.npcComponent.getNameText();
		
		DialogOption.create("variety_start")
			.addPath(metNPC, "variety_standard")
			.addPath("variety_introduce")
			.applyTo(dialog);
		
		// The {name} token is filled with the NPC's name text, and firstMeet records the visit.
		DialogOption.create("variety_introduce")
			.addText(LocalizableText.T("{name}'s Variety Store has all your needs covered!"))
			.withTextReplacement("{name}", NPCName)
			.withAction(firstMeet)
			.addPath("variety_standard")
			.applyTo(dialog);
			
		DialogOption.create("variety_standard")
			.markExtendable()
			.addText(LocalizableText.T("What can I do for you?"))
			.addResponse(LocalizableText.T("What do you have to trade?"), trade)
			.addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "variety_wares")
			.addResponse(LocalizableText.T("[Leave]"), exit)
			.applyTo(dialog);
			
		// Given both ids once start and standard have been applied.
		context.townDialogService.injectContextMessages(dialog, npc, "variety_start", "variety_standard");
		
		DialogOption.create("variety_wares")
			.addText(LocalizableText.T("I sell odds and ends. I'm a bit of a collector, to be honest."))
			.addText(LocalizableText.T("It's true, the General Store typically has more gold and supplies, but every now and then I can get my hands on something extra special."))
			.addText(LocalizableText.T("I also buy most items, if you're willing to sell."))
			.addForwardedPath("variety_standard")
			.applyTo(dialog);
		
		// Conversations open at variety_start, so the met check decides the first node.
		dialog.setStart("variety_start");
		return dialog;
	}
}
