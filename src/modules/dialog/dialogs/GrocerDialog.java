/*
 * Builds the conversation for the grocer NPC, or a refusal conversation when trade or talk is
 * refused. A returning player goes from the start node to the standard menu. A new player first
 * sees an introduction that sets the meeting flag. The menu opens the shop, leads to a cooking
 * topic added by a shared helper, describes the wares, or ends the talk.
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

import static dalrovel.localization.LocalizableText.T;

public class GrocerDialog extends DialogConversationFactory
{
	public GrocerDialog()
	{
		super("grocer");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc)
	{
		// Trade refusal is checked first, so it wins when both refusals apply.
		if (DialogUtil.refuseTrade(service))
		{
			return DialogUtil.refuseTradeDialog(service, npc);
		}

		if (DialogUtil.refuseDialog(service))
		{
			return DialogUtil.refuseDialog(service, npc);
		}

		DialogConversation conversation = new DialogConversation();

		ICommand tradeCommand = () ->
		{
			service.dialogService.clearConversation();
			service.mapInteractionService.openShop(npc);
		};

		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		// One fixed flag key, so meeting any grocer marks every grocer as met.
		ICommand meetNpc = () -> service.setFlag("met_grocer", "1");
		ICondition hasMetNpc = s -> service.getFlag("met_grocer").equals("1");

		npc.npcComponent.getNameText();

		// The flag-guarded path precedes the unconditional one, letting a player whose flag is "1"
		// skip the introduction.
		DialogOption.create("grocer_start")
				.addPath(hasMetNpc, "grocer_standard")
				.addPath("grocer_introduce")
				.applyTo(conversation);

		DialogOption.create("grocer_introduce")
				.addText(T("Here to buy some fresh produce? You've come to the right place."))
				.withAction(meetNpc)
				.addPath("grocer_standard")
				.applyTo(conversation);

		// The cooking response targets cooking_help, a key that the shared helper call below
		// receives the standard menu key for.
		DialogOption.create("grocer_standard")
				.markExtendable()
				.addText(T("What can I do for you?"))
				.addResponse(T("What do you have to trade?"), tradeCommand)
				.addTrackedResponse(T("Can you teach me how to cook?"), "cooking_help")
				.addTrackedResponse(T("Can you tell me about your wares?"), "grocer_wares")
				.addResponse(T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		service.townDialogService.injectContextMessages(conversation, npc, "grocer_start", "grocer_standard");

		// Forwards back to the standard menu after its single line.
		DialogOption.create("grocer_wares")
				.addText(T("I sell produce from local farmers. Carrots, onions, potatoes, cabbage - you name it!"))
				.addForwardedPath("grocer_standard")
				.applyTo(conversation);

		SharedDialog.CookingHelp(service, conversation, "grocer_standard");

		conversation.setStart("grocer_start");

		return conversation;
	}
}
