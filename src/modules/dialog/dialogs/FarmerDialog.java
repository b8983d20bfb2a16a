/*
 * Builds the conversation for a farmer NPC, or a refusal conversation when trade or talk is
 * refused. The start node sends a player who has met this farmer to the standard menu and anyone
 * else to an introduction. The introduction sets the meeting flag and then leads into the menu.
 * From the menu the player can open the shop or leave.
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
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import static dalrovel.localization.LocalizableText.T;

public class FarmerDialog extends DialogConversationFactory
{
	public FarmerDialog()
	{
		super("farmer");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc)
	{
		// Trade refusal is checked before dialog refusal, so when both apply the trade refusal
		// conversation is returned.
		if (DialogUtil.refuseTrade(service))
		{
			return DialogUtil.refuseTradeDialog(service, false, npc);
		}

		if (DialogUtil.refuseDialog(service))
		{
			return DialogUtil.refuseDialog(service, npc);
		}

		DialogConversation dialog = new DialogConversation();


		ICommand tradeCommand = () ->
		{
			service.dialogService.clearConversation();
			service.mapInteractionService.openNpcShop(npc);
		};

		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		// The key includes the NPC's name, so each farmer is met separately; a farmer named A uses
		// the flag met_farmer_A.
		String metKey = "met_farmer_" + npc.npcComponent.name;
		ICommand meetNpc = () -> service.setFlag(metKey, "1");
		ICondition hasMetNpc = s -> service.getFlag(metKey).equals("1");

		LocalizableText npcName = npc.npcComponent.getNameText();

		// The flag-guarded path is listed before the unconditional one, so a returning player with
		// the flag set to "1" can skip the introduction.
		DialogOption.create("farmer_start")
				.addPath(hasMetNpc, "farmer_standard")
				.addPath("farmer_introduce")
				.applyTo(dialog);

		ArrayList<LocalizableText> introductionLines = Utils.arrayListOf(
				T("Welcome to my farm. I'm {name}."),
				T("You must be new here. Welcome to my farm."),
				T("Welcome to my farm. Here to buy some produce?"),
				T("Hello adventurer."),
				T("Always nice to see a new face."),
				T("It's good to know there are still adventurers about."),
				T("Hey there. I'm {name}."),
				T("They call me {name}."));

		// A line is drawn each time create runs, so the greeting can differ between conversations;
		// three of the eight lines contain {name}.
		LocalizableText selected = Utils.randomItem(introductionLines);

		// The name replacement only changes lines that hold {name}, and the meeting flag is set
		// here, so the introduction shows once per farmer.
		DialogOption.create("farmer_introduce")
				.addText(selected)
				.withTextReplacement("{name}", npcName)
				.withAction(meetNpc)
				.addPath("farmer_standard")
				.applyTo(dialog);

		DialogOption.create("farmer_standard")
				.markExtendable()
				.addText(T("What can I do for you?"))
				.addResponse(T("What do you have to trade?"), tradeCommand)
				.addResponse(T("[Leave]"), leaveCommand)
				.applyTo(dialog);

		// Runs after the start and standard nodes exist and receives both keys.
		service.townDialogService.injectContextMessages(dialog, npc, "farmer_start", "farmer_standard");

		dialog.setStart("farmer_start");

		return dialog;
	}
}
