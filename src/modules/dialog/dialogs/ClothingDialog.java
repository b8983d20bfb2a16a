/*
 * Builds the clothier's conversation, mirroring the blacksmith's. It has refusal checks, a
 * met-flag introduction and a menu that reuses the blacksmith repair and maintenance keys. The
 * shared maintenance helper is called with a semicolon-separated list of gear kinds, where the
 * blacksmith passes an empty string. Trade clears the dialog and opens this NPC's shop.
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

public class ClothingDialog extends DialogConversationFactory {

    public ClothingDialog() {
        super("clothing");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // Trade refusal is checked first, then general refusal.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }

        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        DialogConversation conversation = new DialogConversation();

        ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
        ICommand leaveCommand = () -> service.dialogService.clearConversation();
        ICommand meetNpc = () -> service.setFlag("met_clothing", "1");
        // Compares against the value "1" written by meetNpc, ignoring the condition's argument.
        ICondition hasMetNpc = (s) -> service.getFlag("met_clothing").equals("1");

        LocalizableText npcName = npc.npcComponent.getNameText();

        // Routing node: returning players skip straight to the menu.
        DialogOption.create("clothing_start")
                .addPath(hasMetNpc, "clothing_standard").addPath("clothing_introduce")
                .applyTo(conversation);

        // The intro action marks the clothier as met, so later visits bypass this node.
        DialogOption.create("clothing_introduce")
                .addText(LocalizableText.T("You must be new here. I'm {name} the Clothier."))
                .withTextReplacement("{name}", npcName)
                .addText(LocalizableText.T("I specialize in clothing and light armor. I also offer a 30% discount on all armor repairs."))
                .withAction(meetNpc)
                .addPath("clothing_standard")
                .applyTo(conversation);

        // The repair and maintenance response keys match the blacksmith's. The shared helper
        // builds those nodes for whichever conversation it is given.
        DialogOption.create("clothing_standard")
                .markExtendable()
                .addText(LocalizableText.T("What can I do for you?"))
                .addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
                .addResponse(LocalizableText.T("I need you to repair my gear."), "blacksmith_repair_decide")
                .addTrackedResponse(LocalizableText.T("Can you tell me about maintaining gear?"), "blacksmith_maintaining")
                .addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "clothing_wares")
                .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        // Called with the start and standard keys after both are applied.
        service.townDialogService.injectContextMessages(conversation, npc, "clothing_start", "clothing_standard");

        // Four lines of wares text, then forwarded back to the standard menu.
        DialogOption.create("clothing_wares")
                .addText(LocalizableText.T("Anything wearable that's made of leather or cloth, I got it."))
                .addText(LocalizableText.T("That includes light armor, which won't weigh you down as much as heavy armor, is easier to move in and has fewer drawbacks overall."))
                .addText(LocalizableText.T("Only thing heavy armor is good for is standing still and taking a beating."))
                .addText(LocalizableText.T("That's why light armor is best! Not to harp on the 'smith... he's a friend of mine."))
                .addForwardedPath("clothing_standard")
                .applyTo(conversation);

        // maintenance dialog for clothier
        String discountTypes = "helm;gloves;chest;boots;shield";
        // The second argument, a list of five gear kinds, is the only difference from the
        // blacksmith's call to this helper.
        SharedDialog.BlacksmithMaintenance(service, conversation, "clothing_standard", discountTypes, "gold", 1.0);

        // Entry at the routing node.
        conversation.setStart("clothing_start");

        return conversation;
    }
}
