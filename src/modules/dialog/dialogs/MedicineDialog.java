/*
 * Builds the medicine seller's conversation as a graph of DialogOption nodes keyed by string ids,
 * each applied to one DialogConversation and linked by paths and responses that name other ids.
 * Before building, two DialogUtil checks can return a refusal conversation instead. The start node
 * branches on the met_medicine flag: a first visit plays the introduction, whose action sets that
 * flag, and later visits go straight to the standard menu. From the menu the player can open the
 * shop, leave, or visit three topics that lead back to it.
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

public class MedicineDialog extends DialogConversationFactory
{
	public MedicineDialog()
	{
		super("medicine");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		// The trade refusal is checked before the general refusal, so when both hold, the trade
		// refusal conversation is the one returned.
		if(DialogUtil.refuseTrade(context)) return DialogUtil.refuseTradeDialog(context, npc);
		
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		// Clears the current conversation before opening the shop for this NPC.
		var trade = (ICommand)() -> {
			context.dialogService.clearConversation();
			context.mapInteractionService.openShop(npc);
		};
		
		var exit = (ICommand)() -> context.dialogService.clearConversation();
		var firstMeet = (ICommand)() -> context.setFlag("met_medicine", "1");
		
		// Ignores its argument and reads the game flag; it holds only once firstMeet has stored
		// "1".
		var metNPC = (ICondition)(c) -> context.getFlag("met_medicine").equals("1");
		
		var NPCName = npc.npcComponent.getNameText();
		
		// The conditional path to the standard menu is listed first and the plain introduce path
		// second; e.g. with met_medicine set to "1" the player lands on medicine_standard,
		// otherwise on medicine_introduce.
		DialogOption.create("medicine_start")
			.addPath(metNPC, "medicine_standard")
			.addPath("medicine_introduce")
			.applyTo(dialog);
		
		// The {name} token in the first line is replaced by the NPC's name text, and firstMeet
		// records the meeting so the next conversation skips this node.
		DialogOption.create("medicine_introduce")
			.addText(LocalizableText.T("Welcome traveller. I'm {name} the Doctor."))
			.withTextReplacement("{name}", NPCName)
			.addText(LocalizableText.T("Here you'll find all manner of medicinal items."))
			.withAction(firstMeet)
			.addPath("medicine_standard")
			.applyTo(dialog);
			
		DialogOption.create("medicine_standard")
			.markExtendable()
			.addText(LocalizableText.T("How can I help?"))
			.addResponse(LocalizableText.T("What do you have to trade?"), trade)
			.addTrackedResponse(LocalizableText.T("Can you tell me about medicine?"), "medicine_learn")
			.addTrackedResponse(LocalizableText.T("Can you tell me about wounds?"), "medicine_wounds")
			.addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "medicine_wares")
			.addResponse(LocalizableText.T("[Leave]"), exit)
			.applyTo(dialog);
		
		// Receives the start and standard ids after both nodes have been applied to the dialog.
		context.townDialogService.injectContextMessages(dialog, npc, "medicine_start", "medicine_standard");
		
		DialogOption.create("medicine_wounds")
			.addText(LocalizableText.T("There are many wounds the wary adventurer must watch for. More common are cripples, bleeds and poisons. But elemental wounds such as frostbite and burns can also be a problem."))
			.addText(LocalizableText.T("I've heard tell of stronger diseases in far away land, as well as various psychological and otherwise magical afflictions. Not to mention parasites, which are especially dangerous."))
			.addText(LocalizableText.T("Yes. Wounds are simply too dangerous to be ignored. Wise travellers will keep a broad selection of treatment options in their pack."))
			.addForwardedPath("medicine_standard")
			.applyTo(dialog);
			
		// Unlike the other topics, it ends with a follow-up question and an explicit Back response
		// instead of a forwarded path to the menu.
		DialogOption.create("medicine_learn")
			.addText(LocalizableText.T("Learning basic medicine is quite easy. Apply a bandage to a bleeding wound and you've already begun."))
			.addText(LocalizableText.T("Then, when you head to bed after a long day of tending wounds, be sure to meditate on the art of applying medicine to really let it soak in."))
			.addTrackedResponse(LocalizableText.T("What are the benefits learning medicine?"), "medicine_benefits")
			.addResponse(LocalizableText.T("[Back]"), "medicine_standard")
			.applyTo(dialog);
			
		DialogOption.create("medicine_benefits")
			.addText(LocalizableText.T("Knowledge of medicine is immensely valuable. Truly the most foundational school of knowledge one can dedicate themselves to."))
			.addText(LocalizableText.T("With medicine, you can learn how to treat your own wounds using items you craft yourself. Why, with enough skill, you could even learn to revitalize yourself at the very same time!"))
			.addText(LocalizableText.T("Of course, that might be a little too advanced for you early on. But keep at it."))
			.addForwardedPath("medicine_standard")
			.applyTo(dialog);
			
		DialogOption.create("medicine_wares")
			.addText(LocalizableText.T("My medicines will keep you healthy. I sell bandages, splints, antidotes, first aid kits - you name it!"))
			.addForwardedPath("medicine_standard")
			.applyTo(dialog);
			
		// Every conversation built here begins at medicine_start, so the met check runs first.
		dialog.setStart("medicine_start");
		return dialog;
	}
}
