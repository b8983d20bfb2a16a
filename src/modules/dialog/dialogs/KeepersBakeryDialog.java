/*
 * Builds the Keepers bakery merchant's conversation after the trade and dialog refusal checks.
 * bakery_start sends a first-time visitor through an introduction whose action sets the
 * met_keepers_bakery flag to "1", and later visits go straight to bakery_standard. From that menu
 * the player can open the shop, leave, or hear short answers that forward back to it.
 * SharedDialog.KeepersCookingHelp adds its cooking options with bakery_standard as the option to
 * return to.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import static dot.gui.dialog.DialogUtil.refuseDialog;
import static dot.gui.dialog.DialogUtil.refuseTrade;
import static dot.gui.dialog.DialogUtil.refuseTradeDialog;
import static dalrovel.localization.LocalizableText.T;

public class KeepersBakeryDialog extends DialogConversationFactory {

    public KeepersBakeryDialog() {
        super("keepers_bakery");
    }

    @Override
    public DialogConversation create(GameContextService gc, Entity npc) {
        if( refuseTrade(gc)){
            return refuseTradeDialog(gc,npc);
        }
        if(refuseDialog(gc)){
            return refuseDialog(gc,npc);
        }

        DialogConversation d = new DialogConversation();

        // Trade and leave both clear the conversation; trade then opens this npc's shop.
        ICommand onTrade = () ->
        {
            gc.dialogService.clearConversation();
            gc.mapInteractionService.openShop(npc);
        };
        ICommand onLeave = () ->
        {
            gc.dialogService.clearConversation();
        };
        ICommand onIntroduce = () ->
        {
            gc.setFlag("met_keepers_bakery", "1");
        };

        // Compares the flag to "1", the value onIntroduce writes, so once the introduction has run
        // the start option skips it in later conversations.
        ICondition hasMetNpc = (s) -> gc.getFlag("met_keepers_bakery").equals("1");

        LocalizableText name = npc.npcComponent.getNameText();


        DialogOption.create("bakery_start")
                .addPath(hasMetNpc, "bakery_standard")
                .addPath("bakery_introduce")
                .applyTo(d);

        // The introduction paths on to bakery_standard, so the first visit still shows the menu
        // right after the greeting.
        DialogOption.create("bakery_introduce")
                .addText(T("Smell that delightful aroma? You've come at the right time. I've just finished a fresh batch of Flowery Bread."))
                .withAction(onIntroduce)
                .addPath("bakery_standard")
                .applyTo(d);

        DialogOption.create("bakery_standard")
                .markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), onTrade)
                .addTrackedResponse(T("What's your role here?"),"keepers_baker_role")
                .addTrackedResponse(T("Can you teach me how to cook?"), "cooking_help")
                .addTrackedResponse(T("Can you tell me about your wares?"), "bakery_wares")
                .addResponse(T("[Leave]"), onLeave)
                .applyTo(d);

        DialogOption.create("keepers_baker_role")
                .addText(T("As the guild food merchant, it's my job to feed fellow guild members. They bring me ingredients and I do the preparation."))
                .addText(T("I also sell to travellers, if they have the stone."))
                .addForwardedPath("bakery_standard")
                .applyTo(d);

        DialogOption.create("bakery_wares")
                .addText(T("I sell baked goods made from fresh ingredients from the surrounding forests."))
                .addForwardedPath("bakery_standard")
                .applyTo(d);

        SharedDialog.KeepersCookingHelp(gc,d,"bakery_standard");

        d.setStart("bakery_start");
        return d;
    }

}
