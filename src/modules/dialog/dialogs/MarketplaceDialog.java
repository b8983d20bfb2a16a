/*
 * Builds the marketplace NPC's conversation on each request, or returns a shared refusal
 * conversation instead. A start node checks the met_marketplace flag, so only the first visit
 * passes through the introduction that sets it before reaching the standard menu. The menu offers
 * the shop, a cooking lesson, a description of the wares that returns to the menu, and leaving.
 * Town context messages and a shared cooking-help section are then merged into the same
 * conversation.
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

import static dalrovel.localization.LocalizableText.T;

public class MarketplaceDialog extends DialogConversationFactory {
    public MarketplaceDialog() {
        super("marketplace");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // Trade refusal is checked before general dialog refusal, so when both apply the trade
        // refusal conversation wins.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }
        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }
        DialogConversation conversation = new DialogConversation();

        // Both commands capture this call's service and npc, and they run only when the player
        // picks the matching response.
        ICommand tradeCommand = () -> {
            service.dialogService.clearConversation();
            service.mapInteractionService.openShop(npc);
        };

        ICommand leaveCommand = () -> {
            service.dialogService.clearConversation();
        };

        ICommand meetNpc = () -> {
            service.setFlag("met_marketplace", "1");
        };
        // The argument s is ignored, and the flag is read through the captured service. Any value
        // other than "1" sends the player through the introduction.
        ICondition hasMetNpc = (s) -> {
            return service.getFlag("met_marketplace").equals("1");
        };

        LocalizableText keeperName = npc.npcComponent.getNameText();

        DialogOption.create("marketplace_start")
                .addPath(hasMetNpc, "marketplace_standard")
                .addPath("marketplace_introduce")
                .applyTo(conversation);
        DialogOption.create("marketplace_introduce")
                .addText(T("Welcome to the marketplace. We've got every kind of food here."))
                .withAction(meetNpc)
                .addPath("marketplace_standard")
                .applyTo(conversation);

        DialogOption.create("marketplace_standard")
                .markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), tradeCommand)
                .addTrackedResponse(T("Can you teach me how to cook?"), "cooking_help")
                .addTrackedResponse(T("Can you tell me about your wares?"), "marketplace_wares")
                .addResponse(T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        // This call receives the conversation after the start and standard nodes have already been
        // applied, together with their keys.
        service.townDialogService.injectContextMessages(conversation, npc, "marketplace_start", "marketplace_standard");

        DialogOption.create("marketplace_wares")
                .addText(T("Breads, pies, meats, eggs, fruits, vegetables - every type of food in one convenient place!"))
                .addText(T("Plenty of butchers, bakers and grocers in these lands. But you can come to the marketplace to get it all."))
                .addText(T("And thanks to our medieval supply chain economics, our prices can't be beat!"))
                .addForwardedPath("marketplace_standard")
                .applyTo(conversation);

        // The cooking_help node targeted by the tracked response above is not defined in this
        // method. SharedDialog.CookingHelp is handed the conversation and marketplace_standard as
        // its return key.
        SharedDialog.CookingHelp(service, conversation, "marketplace_standard");

        conversation.setStart("marketplace_start");

        return conversation;
    }
}
