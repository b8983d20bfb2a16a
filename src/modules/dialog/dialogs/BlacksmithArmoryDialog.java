/*
 * Builds the armory blacksmith's conversation with the same start, introduction and standard-menu
 * layout as the other shop dialogs, plus repair and maintenance branches. The
 * met_blacksmith_armory flag decides whether the introduction is shown. The standard node links to
 * the shop, to repair and maintenance ids, and to a wares node whose drawbacks sub-node forwards
 * back to standard. The repair and maintenance handling goes to SharedDialog.BlacksmithMaintenance
 * along with the armor item types.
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

public class BlacksmithArmoryDialog extends DialogConversationFactory {

    public BlacksmithArmoryDialog() {
        super("blacksmith_armory");
    }

    @Override
    public DialogConversation create(GameContextService ctx, Entity npc) {
        if (DialogUtil.refuseTrade(ctx)) { return DialogUtil.refuseTradeDialog(ctx, npc); }
        if (DialogUtil.refuseDialog(ctx)) { return DialogUtil.refuseDialog(ctx, npc); }

        var conversation = new DialogConversation();

        ICommand trade = () -> { ctx.dialogService.clearConversation(); ctx.mapInteractionService.openShop(npc); };
        ICommand goodbye = () -> { ctx.dialogService.clearConversation(); };
        ICommand metNPC = () -> { ctx.setFlag("met_blacksmith_armory", "1"); };
        // True once met_blacksmith_armory is "1", so the introduction is shown only until metNPC
        // has set that flag.
        ICondition notIntroduced = (str) -> ctx.getFlag("met_blacksmith_armory").equals("1");
        var npcName = npc.npcComponent.getNameText();

        DialogOption.create("blacksmith_armory_start")
                .addPath(notIntroduced,"blacksmith_armory_standard")
                .addPath("blacksmith_armory_introduce")
                .applyTo(conversation);

        // The {name} placeholder in the first line is filled with the NPC's name text read above.
        DialogOption.create("blacksmith_armory_introduce")
                .addText(T("Welcome to my Armory. I'm {name}"))
                    .withTextReplacement("{name}", npcName)
                .addText(T("I specialize in Heavy Armor items. I also offer a 30% discount on armor repairs."))
                .withAction(metNPC)
                .addPath("blacksmith_armory_standard")
                .applyTo(conversation);

        // No option in this method creates blacksmith_repair_decide or blacksmith_maintaining. The
        // conversation is passed to SharedDialog.BlacksmithMaintenance at the end together with
        // this standard id.
        DialogOption.create("blacksmith_armory_standard").markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), trade)
                .addResponse(T("I need you to repair my gear."), "blacksmith_repair_decide")
                .addTrackedResponse(T("Can you tell me about maintaining gear?"), "blacksmith_maintaining")
                .addTrackedResponse(T("Can you tell me about your wares?"), "blacksmith_armory_wares")
                .addResponse(T("[Leave]"), goodbye)
                .applyTo(conversation);

        ctx.townDialogService.injectContextMessages(conversation, npc, "blacksmith_armory_start", "blacksmith_armory_standard");

        // Ends with a response choice instead of a forwarded path, so the player can open the
        // drawbacks node or return to the standard menu.
        DialogOption.create("blacksmith_armory_wares")
                .addText(T("I sell heavy armor, which offers is the best protection if you can compensate for the drawbacks."))
                .addResponse(T("What are the drawbacks?"), "blacksmith_armory_drawbacks")
                .addResponse(T("[Back]"), "blacksmith_armory_standard")
                .applyTo(conversation);

        DialogOption.create("blacksmith_armory_drawbacks")
                .addText(T("Serious protection comes at the cost of mobility and energy. Depending on the armor, you'll find yourself moving slower and feeling drained more quickly."))
                .addText(T("More than worth it for the overwhelming advantage of having a thick layer of protection between you and a hungry animal's sharp fangs."))
                .addText(T("If you ask me, I'd rather have too much armor than not enough. And as for the price, my metal is worth every gold piece!"))
                .addForwardedPath("blacksmith_armory_standard")
                .applyTo(conversation);

        // Semicolon-separated type names (helm, gloves, chest, boots, shield) handed to the
        // maintenance helper with the standard node as the return target, "gold" and 1.0.
        var itemTypes = "helm;gloves;chest;boots;shield";
        SharedDialog.BlacksmithMaintenance(ctx, conversation, "blacksmith_armory_standard", itemTypes, "gold", 1.0);

        conversation.setStart("blacksmith_armory_start");
        return conversation;
    }
}
