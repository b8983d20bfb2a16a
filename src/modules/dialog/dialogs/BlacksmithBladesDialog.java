/*
 * Builds the bladesmith's conversation for an NPC, returning a refusal dialog instead when trade
 * or talk is refused. After the met_blacksmith_blades flag decides whether to introduce, the
 * standard menu offers the shop, repair, maintenance and a wares sub-menu. The wares sub-menu has
 * sword, dagger and axe topics. Those topics forward back to the wares node rather than to
 * standard, so the player stays in the weapon list until choosing Back. Repair and maintenance
 * come from SharedDialog.BlacksmithMaintenance with the bladed item types.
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

public class BlacksmithBladesDialog extends DialogConversationFactory {

    public BlacksmithBladesDialog() {
        super("blacksmith_blades");
    }

    @Override
    public DialogConversation create(GameContextService ctx, Entity npc) {
        // The trade refusal check comes first, so when both hold its dialog is the one returned.
        if (DialogUtil.refuseTrade(ctx)) { return DialogUtil.refuseTradeDialog(ctx, npc); }
        if (DialogUtil.refuseDialog(ctx)) { return DialogUtil.refuseDialog(ctx, npc); }

        var conversation = new DialogConversation();

        ICommand trade = () -> { ctx.dialogService.clearConversation(); ctx.mapInteractionService.openShop(npc); };
        ICommand goodbye = () -> { ctx.dialogService.clearConversation(); };
        ICommand metNPC = () -> { ctx.setFlag("met_blacksmith_blades", "1"); };
        // True once met_blacksmith_blades is "1", letting later visits skip the introduction.
        ICondition notIntroduced = (str) -> ctx.getFlag("met_blacksmith_blades").equals("1");
        var npcName = npc.npcComponent.getNameText();

        DialogOption.create("blacksmith_blades_start")
                .addPath(notIntroduced,"blacksmith_blades_standard")
                .addPath("blacksmith_blades_introduce")
                .applyTo(conversation);

        // metNPC runs with this node, so the next conversation built for this player takes the
        // standard path from the start node.
        DialogOption.create("blacksmith_blades_introduce")
                .addText(T("Welcome! I'm {name} the Bladesmith."))
                    .withTextReplacement("{name}", npcName)
                .addText(T("If you're looking for swords, daggers or axes - you've come to the right place!"))
                .withAction(metNPC)
                .addPath("blacksmith_blades_standard")
                .applyTo(conversation);

        // blacksmith_repair_decide and blacksmith_maintaining are not built by any option here.
        // The conversation reaches SharedDialog.BlacksmithMaintenance at the end with this id as
        // the return point.
        DialogOption.create("blacksmith_blades_standard").markExtendable()
                .addText(T("What do you need?"))
                .addResponse(T("What do you have to trade?"), trade)
                .addResponse(T("I need you to repair my gear."), "blacksmith_repair_decide")
                .addTrackedResponse(T("Can you tell me about maintaining gear?"), "blacksmith_maintaining")
                .addTrackedResponse(T("Can you tell me about your wares?"), "blacksmith_blades_wares")
                .addResponse(T("[Leave]"), goodbye)
                .applyTo(conversation);

        ctx.townDialogService.injectContextMessages(conversation, npc, "blacksmith_blades_start", "blacksmith_blades_standard");

        // A second-level menu: each tracked topic returns here through its forwarded path, and
        // only Back leads to blacksmith_blades_standard.
        DialogOption.create("blacksmith_blades_wares")
                .addText(T("I specialize in bladed weapons. That means swords, daggers and axes."))
                .addText(T("Not only do I offer the best prices for bladed weapons, including a discounted repair cost, but I'm unmatched in my ability to forge high quality blades."))
                .addTrackedResponse(T("What's so special about swords?"), "blacksmith_blades_swords")
                .addTrackedResponse(T("Why should I use a dagger?"), "blacksmith_blades_daggers")
                .addTrackedResponse(T("What's the benefit of choosing an axe?"), "blacksmith_blades_axes")
                .addResponse(T("[Back]"), "blacksmith_blades_standard")
                .applyTo(conversation);

        // Forwards to blacksmith_blades_wares, not the standard node, so after reading the player
        // can pick another weapon topic; the dagger and axe nodes follow the same pattern.
        DialogOption.create("blacksmith_blades_swords")
                .addText(T("Swords are great all-round weapons, which offer a good ratio of speed and damage."))
                .addText(T("Not to mention that most swords have a tendency to find your opponents critical weak spots, whether you're aiming for them or not."))
                .addForwardedPath("blacksmith_blades_wares")
                .applyTo(conversation);

        DialogOption.create("blacksmith_blades_daggers")
                .addText(T("Daggers are the fastest weapons and thrive at inflicting a multitude of deep gashes to bleed your opponent dry."))
                .addText(T("If not for their difficulty piercing armor, they'd be the deadliest weapons in all Enalia."))
                .addForwardedPath("blacksmith_blades_wares")
                .applyTo(conversation);

        DialogOption.create("blacksmith_blades_axes")
                .addText(T("Axes tend to swing slower than swords, but make up for it with their raw power and ability to penetrate armor."))
                .addText(T("Masters of the axe swear that they cause deeper and more devastating wounds than other bladed weapons."))
                .addForwardedPath("blacksmith_blades_wares")
                .applyTo(conversation);

        // Semicolon-separated type names: dagger, sword and axe, matching the three topics above.
        // They go to the maintenance helper with "gold" and 1.0.
        var itemTypes = "dagger;sword;axe";
        SharedDialog.BlacksmithMaintenance(ctx, conversation, "blacksmith_blades_standard", itemTypes, "gold", 1.0);

        // Entry node id, which must match the start option created above.
        conversation.setStart("blacksmith_blades_start");
        return conversation;
    }
}
