/*
 * Builds the trading-post keeper's conversation each time one is requested, or returns a shared
 * refusal conversation instead. The start node checks the met_variety flag. A first visit goes
 * through the introduction, which sets that flag, and every later visit goes straight to the
 * standard menu. From that menu the player can open this NPC's shop, hear about the wares and come
 * back to the menu, or leave.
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

public class KeepersTraderDialog extends DialogConversationFactory {
    public KeepersTraderDialog() {
        super("keepers_trader");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // Trade refusal is tested before general dialog refusal, so when both apply, the trade
        // refusal conversation is the one returned.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }
        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }
        DialogConversation conversation = new DialogConversation();

        // These lambdas capture service and npc, so they act on this call's context whenever a
        // response fires later, not while the conversation is being built.
        ICommand tradeCommand = () -> {
            service.dialogService.clearConversation();
            service.mapInteractionService.openShop(npc);
        };

        ICommand leaveCommand = () -> {
            service.dialogService.clearConversation();
        };

        ICommand meetNpc = () -> {
            service.setFlag("met_variety", "1");
        };
        // The parameter s is not used, because the condition reads the flag through the captured
        // service. A flag holding anything other than "1" counts as not met.
        ICondition hasMetNpc = (s) -> {
            return service.getFlag("met_variety").equals("1");
        };

        LocalizableText keeperName = npc.npcComponent.getNameText();

        DialogOption.create("variety_start")
                .addPath(hasMetNpc, "variety_standard")
                .addPath("variety_introduce")
                .applyTo(conversation);
        DialogOption.create("variety_introduce")
                .addText(T("Welcome to our trading post."))
                .withAction(meetNpc)
                .addPath("variety_standard")
                .applyTo(conversation);

        DialogOption.create("variety_standard")
                .markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), tradeCommand)
                .addTrackedResponse(T("Can you tell me about your wares?"), "variety_wares")
                .addResponse(T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        DialogOption.create("variety_wares")
                .addText(T("I sell and buy from travelling merchants - anyone with Polished Stone really."))
                .addText(T("Not everyone here would like to admit it, but some supplies you can't find in a forest."))
                .addForwardedPath("variety_standard")
                .applyTo(conversation);

        // Nothing else routes into variety_start. Every other node here is reached only through
        // paths that begin at it.
        conversation.setStart("variety_start");

        return conversation;
    }
}
