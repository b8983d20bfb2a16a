/*
 * Builds the botanist's conversation: refusal checks first, then a met-flag introduction, a
 * standard menu with trade, botany help and wares, and town context messages. Botany help nodes
 * come from a shared helper pointed back at the standard menu. Trade clears the dialog before
 * opening the NPC's shop.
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

public class BotanyDialog extends DialogConversationFactory {

    public BotanyDialog() {
        super("botany");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {

        // A refusal returns a ready-made conversation and skips everything below.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }

        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        DialogConversation conversation = new DialogConversation();

        // Clearing first ensures that the shop replaces the dialog rather than appearing under it.
        ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
        ICommand leaveCommand = () -> service.dialogService.clearConversation();
        ICommand meetNpc = () -> service.setFlag("met_botany", "1");
        // Reads the flag that meetNpc writes; only the exact value "1" counts as met.
        ICondition hasMetNpc = (s) -> service.getFlag("met_botany").equals("1");

        LocalizableText npcName = npc.npcComponent.getNameText();

        // Returning players go to the menu, and first-time visitors get the introduction.
        DialogOption.create("botany_start")
                .addPath(hasMetNpc, "botany_standard").addPath("botany_introduce")
                .applyTo(conversation);

        // The action sets the met flag as the introduction plays.
        DialogOption.create("botany_introduce")
                .addText(LocalizableText.T("Hello there. I'm {name} the Botanist."))
                .withTextReplacement("{name}", npcName)
                .addText(LocalizableText.T("I've got resources for all your alchemical needs."))
                .withAction(meetNpc)
                .addPath("botany_standard")
                .applyTo(conversation);

        // "botany_help" is a key that the shared helper call below is expected to fill.
        DialogOption.create("botany_standard")
                .markExtendable()
                .addText(LocalizableText.T("What can I do for you?"))
                .addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
                .addTrackedResponse(LocalizableText.T("Can you tell me about botany?"), "botany_help")
                .addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "botany_wares")
                .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        // Runs after the start and standard nodes exist, since it is given their keys.
        service.townDialogService.injectContextMessages(conversation, npc, "botany_start", "botany_standard");

        // After the wares lines, the forwarded path leads back to the menu.
        DialogOption.create("botany_wares")
                .addText(LocalizableText.T("I sell anything you'd need to brew a potion. That includes mushrooms, flowers, and harvested animal parts."))
                .addText(LocalizableText.T("Some ingredients, like Dalaar Dust, are much harder to come by, but I try stock them whenever I can."))
                .addForwardedPath("botany_standard")
                .applyTo(conversation);

        // botany help dialog for botanist
        SharedDialog.BotanyHelp(service, conversation, "botany_standard");

        // The conversation begins at the routing node.
        conversation.setStart("botany_start");

        return conversation;
    }
}
