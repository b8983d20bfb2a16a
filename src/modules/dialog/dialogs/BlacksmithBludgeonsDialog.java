/*
 * Builds the hammersmith's conversation for an NPC, or a refusal dialog when trade or talk is
 * refused. The met_blacksmith_bludgeons flag picks between the introduction and the standard menu.
 * The standard menu links to the shop, repair, maintenance and a wares sub-menu. The mace, staff
 * and flail topics in that sub-menu forward back to wares, and only Back returns to standard.
 * Repair and maintenance are added by SharedDialog.BlacksmithMaintenance using the bludgeon item
 * types and the standard node as the return target.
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

public class BlacksmithBludgeonsDialog extends DialogConversationFactory {

    public BlacksmithBludgeonsDialog() {
        super("blacksmith_bludgeons");
    }

    @Override
    public DialogConversation create(GameContextService ctx, Entity npc) {
        // Trade refusal is tested before general refusal; either one returns early with a prebuilt
        // refusal dialog and skips the graph below.
        if (DialogUtil.refuseTrade(ctx)) { return DialogUtil.refuseTradeDialog(ctx, npc); }
        if (DialogUtil.refuseDialog(ctx)) { return DialogUtil.refuseDialog(ctx, npc); }

        var conversation = new DialogConversation();

        ICommand trade = () -> { ctx.dialogService.clearConversation(); ctx.mapInteractionService.openShop(npc); };
        ICommand goodbye = () -> { ctx.dialogService.clearConversation(); };
        ICommand metNPC = () -> { ctx.setFlag("met_blacksmith_bludgeons", "1"); };
        // True when met_blacksmith_bludgeons is "1"; on a first visit it is false, so the start
        // node falls through to the introduction.
        ICondition notIntroduced = (str) -> ctx.getFlag("met_blacksmith_bludgeons").equals("1");
        var npcName = npc.npcComponent.getNameText();

        DialogOption.create("blacksmith_bludgeons_start")
                .addPath(notIntroduced,"blacksmith_bludgeons_standard")
                .addPath("blacksmith_bludgeons_introduce")
                .applyTo(conversation);

        // The name text read above replaces {name} in the greeting, and metNPC sets the flag that
        // the start node reads on later visits.
        DialogOption.create("blacksmith_bludgeons_introduce")
                .addText(T("Always nice to see a new face. I'm {name} the Hammersmith."))
                    .withTextReplacement("{name}", npcName)
                .addText(T("If you're looking for a bludgeon weapon, you've come to the right place."))
                .withAction(metNPC)
                .addPath("blacksmith_bludgeons_standard")
                .applyTo(conversation);

        // No option in this method builds blacksmith_repair_decide or blacksmith_maintaining. The
        // conversation and this id are passed to SharedDialog.BlacksmithMaintenance at the end.
        DialogOption.create("blacksmith_bludgeons_standard").markExtendable()
                .addText(T("What do you need?"))
                .addResponse(T("What do you have to trade?"), trade)
                .addResponse(T("I need you to repair my gear."), "blacksmith_repair_decide")
                .addTrackedResponse(T("Can you tell me about maintaining gear?"), "blacksmith_maintaining")
                .addTrackedResponse(T("Can you tell me about your wares?"), "blacksmith_bludgeons_wares")
                .addResponse(T("[Leave]"), goodbye)
                .applyTo(conversation);

        ctx.townDialogService.injectContextMessages(conversation, npc, "blacksmith_bludgeons_start", "blacksmith_bludgeons_standard");

        // Second-level menu that the three weapon topics return to. Back is a plain response
        // leading to the standard node.
        DialogOption.create("blacksmith_bludgeons_wares")
                .addText(T("I specialize in bludgeon weapons. That means maces, staffs and flails."))
                .addText(T("You won't find rare bludgeon items like these anywhere else."))
                .addText(T("I also offer a 30% discount for repairs on all bludgeon-type weapons."))
                .addTrackedResponse(T("What's so special about maces?"), "blacksmith_bludgeons_maces")
                .addTrackedResponse(T("What do you know about staffs?"), "blacksmith_bludgeons_staves")
                .addTrackedResponse(T("Can you tell me more about flails?"), "blacksmith_bludgeons_flails")
                .addResponse(T("[Back]"), "blacksmith_bludgeons_standard")
                .applyTo(conversation);

        // Forwards back to the wares menu so another bludgeon topic can be chosen; the staves and
        // flails nodes do the same.
        DialogOption.create("blacksmith_bludgeons_maces")
                .addText(T("Maces are great at penetrating armor, but where they really shine is their ability to stun opponents."))
                .addText(T("A stunned enemy can't fight back or even run away. They're basically rat meat at that point!"))
                .addForwardedPath("blacksmith_bludgeons_wares")
                .applyTo(conversation);

        DialogOption.create("blacksmith_bludgeons_staves")
                .addText(T("Staffs may be simple, but they can be a pretty effective weapon with enough practice."))
                .addText(T("Their real benefit is the energy gains; walking with a staff conserves your energy more than any other weapon."))
                .addForwardedPath("blacksmith_bludgeons_wares")
                .applyTo(conversation);

        DialogOption.create("blacksmith_bludgeons_flails")
                .addText(T("Flails are a tricky weapon to use, but can crush a skull in a single blow if you use your momentum correctly."))
                .addText(T("Like maces, flails aren't bothered much by armor, and the wide swinging arc means you can bash plenty of baddies at once!"))
                .addForwardedPath("blacksmith_bludgeons_wares")
                .applyTo(conversation);

        // Semicolon-separated type names (mace, staff, flail) given to the maintenance helper
        // together with "gold" and 1.0.
        var itemTypes = "mace;staff;flail";
        SharedDialog.BlacksmithMaintenance(ctx, conversation, "blacksmith_bludgeons_standard", itemTypes, "gold", 1.0);

        // Entry node id, which must match the start option created at the top of the method.
        conversation.setStart("blacksmith_bludgeons_start");
        return conversation;
    }
}
