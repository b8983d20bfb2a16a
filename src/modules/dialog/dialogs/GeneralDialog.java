/*
 * Builds the conversation for the general-goods NPC, or a refusal conversation when trade or talk
 * is refused. A returning player goes from the start node to the standard menu. A new player goes
 * to a one-line introduction, which sets the meeting flag and then continues to the menu. The menu
 * opens the shop, explains what the store buys, or ends the talk.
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

public class GeneralDialog extends DialogConversationFactory
{
	public GeneralDialog()
	{
		super("general");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc)
	{
		// Trade refusal takes precedence over dialog refusal because it is checked first.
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

		// The flag key is fixed, so meeting any general NPC marks all of them as met.
		ICommand meetNpc = () -> service.setFlag("met_general", "1");
		ICondition hasMetNpc = s -> service.getFlag("met_general").equals("1");

		npc.npcComponent.getNameText();

		// The flag-guarded path comes before the unconditional one, so a player with the flag at
		// "1" skips the introduction.
		DialogOption.create("general_start")
				.addPath(hasMetNpc, "general_standard")
				.addPath("general_introduce")
				.applyTo(conversation);

		DialogOption.create("general_introduce")
				.addText(T("You need it, we got it."))
				.withAction(meetNpc)
				.addPath("general_standard")
				.applyTo(conversation);

		DialogOption.create("general_standard")
				.markExtendable()
				.addText(T("What can I do for you?"))
				.addResponse(T("What do you have to trade?"), tradeCommand)
				.addTrackedResponse(T("Can you tell me about your wares?"), "general_wares")
				.addResponse(T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		service.townDialogService.injectContextMessages(conversation, npc, "general_start", "general_standard");

		// Three text lines are shown in order before the player is forwarded back to the standard
		// menu.
		DialogOption.create("general_wares")
				.addText(T("I sell just about everything. And I've got the gold on hand to buy whatever you've got, as long as it's in good condition."))
				.addText(T("If your armor's broken, repair it first and then I'll buy it."))
				.addText(T("Oh, and I don't pay extra for bolstered gear. My customers don't trust special modifications, and neither do I."))
				.addForwardedPath("general_standard")
				.applyTo(conversation);

		// Set last, once every node the start can reach exists.
		conversation.setStart("general_start");

		return conversation;
	}
}
