/*
 * Builds the bakery NPC's conversation; refusal dialogs take precedence over everything else.
 * Otherwise a first-visit introduction, keyed on the met_bakery flag, leads to a standard menu
 * offering the shop, a wares topic and cooking help. Options are applied by id to one
 * DialogConversation, and context messages are injected around bakery_start and bakery_standard.
 * The cooking branch comes from SharedDialog.CookingHelp, with bakery_standard as the node it
 * returns to.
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

public class BakeryDialog extends DialogConversationFactory {

    public BakeryDialog() {
        super("bakery");
    }

    @Override
    public DialogConversation create(GameContextService ctx, Entity npc) {
        // Trade refusal wins over general refusal when both hold, and either one returns before
        // any option is built.
        if (DialogUtil.refuseTrade(ctx)) { return DialogUtil.refuseTradeDialog(ctx, npc); }
        if (DialogUtil.refuseDialog(ctx)) { return DialogUtil.refuseDialog(ctx, npc); }

        var conversation = new DialogConversation();

        ICommand trade = () -> { ctx.dialogService.clearConversation(); ctx.mapInteractionService.openShop(npc); };
        ICommand goodbye = () -> { ctx.dialogService.clearConversation(); };
        ICommand metNPC = () -> { ctx.setFlag("met_bakery", "1"); };
        // True when met_bakery is "1"; until metNPC has run, the start node falls through to
        // bakery_introduce.
        ICondition notIntroduced = (str) -> ctx.getFlag("met_bakery").equals("1");
        // Read once while the conversation is built; the same text fills the {name} placeholder in
        // the introduction.
        var npcName = npc.npcComponent.getNameText();

        DialogOption.create("bakery_start")
                .addPath(notIntroduced,"bakery_standard")
                .addPath("bakery_introduce")
                .applyTo(conversation);

        DialogOption.create("bakery_introduce")
                .addText(T("Welcome to my Bakery. I'm {name}."))
                    .withTextReplacement("{name}", npcName)
                .addText(T("Smell that freshly baked goodness! Bet you're hungry!"))
                .withAction(metNPC)
                .addPath("bakery_standard")
                .applyTo(conversation);

        // No option in this method creates cooking_help; the conversation and this standard id are
        // handed to SharedDialog.CookingHelp further down.
        DialogOption.create("bakery_standard").markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), trade)
                .addTrackedResponse(T("Can you teach me how to cook?"), "cooking_help")
                .addTrackedResponse(T("Can you tell me about your wares?"), "bakery_wares")
                .addResponse(T("[Leave]"), goodbye)
                .applyTo(conversation);

        ctx.townDialogService.injectContextMessages(conversation, npc, "bakery_start", "bakery_standard");

        DialogOption.create("bakery_wares")
                .addText(T("I sell baked goods - bread, pies, cakes, and more - as well as some of the basic ingredients you'd need to cook up something tasty on own."))
                .addForwardedPath("bakery_standard")
                .applyTo(conversation);

        SharedDialog.CookingHelp(ctx, conversation, "bakery_standard");

        conversation.setStart("bakery_start");
        return conversation;
    }
}
