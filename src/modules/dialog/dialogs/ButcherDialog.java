/*
 * Builds the butcher's conversation in the same shape as the other shop dialogs: refusal checks, a
 * flag-gated introduction, a standard menu with trade, cooking help and wares, and town context
 * messages. Cooking help nodes are supplied by a shared helper that returns to "butcher_standard".
 * Unlike the other merchants, the introduction has no name placeholder.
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

public class ButcherDialog extends DialogConversationFactory {

    public ButcherDialog() {
        super("butcher");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {

        // Trade refusal is checked before the general refusal.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }

        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        DialogConversation conversation = new DialogConversation();

        ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
        ICommand leaveCommand = () -> service.dialogService.clearConversation();
        ICommand meetNpc = () -> service.setFlag("met_butcher", "1");
        // True only when "met_butcher" holds "1", which the introduction's action writes.
        ICondition hasMetNpc = (s) -> service.getFlag("met_butcher").equals("1");

        npc.npcComponent.getNameText();

        // Conditional route first, unconditional fallback to the introduction second.
        DialogOption.create("butcher_start")
                .addPath(hasMetNpc, "butcher_standard").addPath("butcher_introduce")
                .applyTo(conversation);

        // No {name} replacement is needed because the text has no placeholder.
        DialogOption.create("butcher_introduce")
                .addText(LocalizableText.T("Welcome! I've got meat and eggs if you're ready to buy."))
                .withAction(meetNpc)
                .addPath("butcher_standard")
                .applyTo(conversation);

        // The cooking help key is shared with the helper call below.
        DialogOption.create("butcher_standard")
                .markExtendable()
                .addText(LocalizableText.T("What can I do for you?"))
                .addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
                .addTrackedResponse(LocalizableText.T("Can you teach me how to cook?"), "cooking_help")
                .addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "butcher_wares")
                .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        // Given the start and standard keys, so it runs after both nodes are applied.
        service.townDialogService.injectContextMessages(conversation, npc, "butcher_start", "butcher_standard");

        // A single line of wares text, then forwarded back to the menu.
        DialogOption.create("butcher_wares")
                .addText(LocalizableText.T("I sell meat, eggs, and other animal-based products. I also make a fine Meat Pie if you're looking for something extra zesty!"))
                .addForwardedPath("butcher_standard")
                .applyTo(conversation);

        // cooking help dialog for butcher
        SharedDialog.CookingHelp(service, conversation, "butcher_standard");

        // Start at the routing node so the met flag decides the first screen.
        conversation.setStart("butcher_start");

        return conversation;
    }
}
