/*
 * Builds the apothecary shop conversation. Trade refusal and dialog refusal are checked first, and
 * each replaces the whole conversation with a refusal. The start node routes to the standard menu
 * when the global flag met_apothecary is "1". Otherwise it goes to an introduction, which sets
 * that flag and then continues to the menu. The menu offers opening the shop, potion
 * identification (whose nodes SharedDialog.AlchemyIdentify adds), an explanation of the wares and
 * leaving. Town context messages are injected using the start and standard node ids.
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
import dalrovel.localization.LocalizableText;

/**
 * Factory for the conversation whose id is "apothecary".
 */
public class ApothecaryDialog extends DialogConversationFactory {

    
    public ApothecaryDialog() {
        super("apothecary");
    }

    @Override
    public DialogConversation create(GameContextService gameContext, Entity npc) {
        // Trade refusal is checked before dialog refusal, so when both hold, the trade refusal
        // conversation is the one shown.
        if (DialogUtil.refuseTrade(gameContext)) {
            return DialogUtil.refuseTradeDialog(gameContext, npc);
        }
        if (DialogUtil.refuseDialog(gameContext)) {
            return DialogUtil.refuseDialog(gameContext, npc);
        }
        
        DialogConversation conversation = new DialogConversation();

        // The conversation is cleared before the shop opens, so the shop does not open with the
        // dialog still active.
        ICommand tradeCommand = () -> {
            gameContext.dialogService.clearConversation();
            gameContext.mapInteractionService.openShop(npc);
        };

        ICommand leaveCommand = () -> gameContext.dialogService.clearConversation();
        // Sets a flag on gameContext under a fixed key, not on the NPC, so meeting any apothecary
        // counts as having met them all.
        ICommand meetNpc= () -> gameContext.setFlag("met_apothecary", "1");
        ICondition hasMetNpc = s -> gameContext.getFlag("met_apothecary").equals("1");

        LocalizableText npcName = npc.npcComponent.getNameText();

        // Routing node with no text. The met-flag path is added before the unconditional path to
        // the introduction.
        DialogOption.create("apothecary_start")
            .addPath(hasMetNpc, "apothecary_standard")
            .addPath("apothecary_introduce")
        .applyTo(conversation);
        // The introduction's action sets met_apothecary, so later conversations that start at
        // "apothecary_start" skip to the standard menu.
        DialogOption.create("apothecary_introduce")
            .addText(T("Welcome traveller. I'm {name} the Apothecary."))
                .withTextReplacement("{name}", npcName)
            .addText(T("Here you'll find potions, potion supplies, and medicinal items all in one place."))
            .withAction(meetNpc)
            .addPath("apothecary_standard")
        .applyTo(conversation);
        // "alchemy_identify_continue" is not defined in this file; it has to be supplied by
        // SharedDialog.AlchemyIdentify below, or this response leads to a missing node.
        DialogOption.create("apothecary_standard")
                .markExtendable()
                .addText(T("How can I help?"))
                .addResponse(T("What do you have to trade?"), tradeCommand)
                .addResponse(T("I need you to identify my potions."), "alchemy_identify_continue")
                .addTrackedResponse(T("Can you tell me about your wares?") ,"apothecary_wares")
                .addResponse(T("[Leave]"), leaveCommand)
            .applyTo(conversation);

        // Called after the start and standard nodes are applied, and given both of their ids. The
        // "apothecary_wares" node that follows then returns to the standard menu through a
        // forwarded path.
        gameContext.townDialogService.injectContextMessages(conversation, npc, "apothecary_start", "apothecary_standard");

        // APOTHECARY WARES REPONSE
        DialogOption.create("apothecary_wares")
            .addText(T("Here you can find medicine, potions, potion ingredients all in one place."))
            .addText(T("Compared to your more specialized botanists and potion sellers, I'll typically have more in stock too."))
            .addForwardedPath("apothecary_standard")
        .applyTo(conversation);

        // Adds the shared identification nodes to this conversation, including the
        // "alchemy_identify_continue" id that the standard menu refers to.
        SharedDialog.AlchemyIdentify(gameContext, conversation, "apothecary_standard"); // Alchemy identification dialog -> returns to: "apothecary_standard"


        // Starting at the routing node rather than the standard one is what makes the met-flag
        // check and the introduction take effect.
        conversation.setStart("apothecary_start");
        return conversation;      
    }

  
}
