/*
 * Builds the dialog tree for the keepers enchanter NPC, unless DialogUtil says trade or talk
 * should be refused, in which case its refusal dialog is returned instead. The start option
 * branches on the met_enchanter flag: if it is set, the conversation goes straight to the standard
 * menu, otherwise it goes to a short greeting first. The standard menu offers trade, two tracked
 * questions, and leave. SharedDialog.EnchantingHelp is then given the finished conversation and
 * the standard key.
 */
package modules.dialog.dialogs;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;

public class KeepersEnchanterDialog extends DialogConversationFactory {

	public KeepersEnchanterDialog() {
		super("keepers_enchanter");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		// Both refusal checks run before any options are built; when either one matches, the
		// returned dialog replaces the whole tree.
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		var conversation = new DialogConversation();

		// Clears the current conversation first and then opens the shop for this same npc entity.
		ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		ICommand meetNpc = () -> service.setFlag("met_enchanter", "1");
		ICondition hasMetNpc = (s) -> service.getFlag("met_enchanter").equals("1");

		var npcName = npc.npcComponent.getNameText();

		// Holds no text of its own. The conditional path is listed first, so a flag value of "1"
		// leads to enchanter_standard, and any other value falls through to enchanter_introduce.
		DialogOption.create("enchanter_start")
			.addPath(hasMetNpc, "enchanter_standard")
			.addPath("enchanter_introduce")
			.applyTo(conversation);

		DialogOption.create("enchanter_introduce")
			.addText(T("Hello traveller, looking to buy a new enchantment?"))
			.addPath("enchanter_standard")
			.applyTo(conversation);

		DialogOption.create("enchanter_standard")
			.markExtendable()
			.addText(T("What can I do for you?"))
			.addResponse(T("What do you have to trade?"), tradeCommand)
			.addTrackedResponse(T("Can you tell me about enchanting?"), "enchanting_help") //shared response
			.addTrackedResponse(T("Can you tell me about your wares?"), "enchanter_wares")
			.addResponse(T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// The forwarded path returns the player to enchanter_standard after the two lines of text.
		DialogOption.create("enchanter_wares")
			.addText(T("I sell enchantment scrolls. Normally to learn an enchant you'd have to dechant an item."))
			.addText(T("Using a scroll saves you the trouble, letting you pay for convenience."))
			.addForwardedPath("enchanter_standard")
			.applyTo(conversation);

		conversation.setStart("enchanter_start");

		// Called after setStart, with the standard key, on the same conversation object that is
		// returned below.
		SharedDialog.EnchantingHelp(service, conversation, "enchanter_standard");

		return conversation;
	}
}
