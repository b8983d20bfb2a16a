/*
 * Builds the blacksmith's conversation graph for one NPC, or returns a refusal conversation when
 * the game state forbids trade or talk. Nodes are added to a fresh DialogConversation by key. The
 * start node branches on a per-player flag, so the introduction is shown until the flag is set.
 * Repair and maintenance nodes are added by a shared helper under keys that the standard menu
 * links to.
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

public class BlacksmithDialog extends DialogConversationFactory {

    public BlacksmithDialog() {
        super("blacksmith");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // The trade refusal is checked before the general dialog refusal, so when both apply the
        // trade-specific refusal conversation wins.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }

        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        DialogConversation conversation = new DialogConversation();

        // The conversation is cleared before the shop opens, so the dialog window does not stay
        // active over the shop.
        ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
        ICommand leaveCommand = () -> service.dialogService.clearConversation();
        ICommand meetNpc = () -> service.setFlag("met_blacksmith", "1");
        // The condition ignores its argument and reads the flag that meetNpc sets to "1". Any
        // other stored value sends the player through the introduction again.
        ICondition hasMetNpc = (s) -> service.getFlag("met_blacksmith").equals("1");

        LocalizableText npcName = npc.npcComponent.getNameText();

        // The conditional path to the standard menu is added before the unconditional path to the
        // introduction.
        DialogOption.create("blacksmith_start")
                .addPath(hasMetNpc, "blacksmith_standard").addPath("blacksmith_introduce")
                .applyTo(conversation);

        // Running meetNpc here is what makes later conversations with this blacksmith skip the
        // introduction.
        DialogOption.create("blacksmith_introduce")
                .addText(LocalizableText.T("Hello traveller, you must be new in town. I'm {name} the Blacksmith."))
                .withTextReplacement("{name}", npcName)
                .addText(LocalizableText.T("I sell armor and weapons and can also repair your gear."))
                .withAction(meetNpc)
                .addPath("blacksmith_standard")
                .applyTo(conversation);

        // The repair and maintenance keys used here are the same ones the clothier's menu uses.
        DialogOption.create("blacksmith_standard")
                .markExtendable()
                .addText(LocalizableText.T("What can I do for you?"))
                .addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
                .addResponse(LocalizableText.T("I need you to repair my gear."), "blacksmith_repair_decide")
                .addTrackedResponse(LocalizableText.T("Can you tell me about maintaining gear?"), "blacksmith_maintaining")
                .addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "blacksmith_wares")
                .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        // Called after both start and standard nodes are applied, with those keys naming where
        // town context messages are attached.
        service.townDialogService.injectContextMessages(conversation, npc, "blacksmith_start", "blacksmith_standard");

        DialogOption.create("blacksmith_wares")
                .addText(LocalizableText.T("I provide a variety of armor and weapons. Whatever seems to be in demand, generally. And I can repair your gear for cheap."))
                .addText(LocalizableText.T("Typically I don't carry many specialized or high-end items."))
                .addForwardedPath("blacksmith_standard")
                .applyTo(conversation);

        // maintenance dialog for blacksmith
        SharedDialog.BlacksmithMaintenance(service, conversation, "blacksmith_standard", "", "gold", 1.0);

        // The start key must match a node added above; "blacksmith_start" only routes and has no
        // text of its own.
        conversation.setStart("blacksmith_start");

        return conversation;
    }
}
