/*
 * Builds the town guard captain's conversation for an NPC, or returns a refusal dialog when trade
 * or talk is refused. create wires lambda commands and conditions over the shared
 * GameContextService into DialogOption nodes keyed by string ids. Each node is applied to one
 * DialogConversation, and guard_captain_start is the entry. The start node routes on the
 * met_town_guard_captain flag, and armor buying routes on the player's allow_buy_armor stat total.
 * Every topic node forwards back to guard_captain_standard.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;

import static dalrovel.localization.LocalizableText.T;

public class AridaxTownGuardCaptainDialog extends DialogConversationFactory {

    public AridaxTownGuardCaptainDialog() {
        super("aridax_town_guard_captain");
    }

    @Override
    public DialogConversation create(GameContextService ctx, Entity npc) {
        // Trade refusal is checked first, so when both checks hold the trade-refusal dialog is
        // returned and no conversation is built.
        if (DialogUtil.refuseTrade(ctx)) { return DialogUtil.refuseTradeDialog(ctx, npc); }
        if (DialogUtil.refuseDialog(ctx)) { return DialogUtil.refuseDialog(ctx, npc); }

        var conversation = new DialogConversation();

        ICommand trade = () -> { ctx.dialogService.clearConversation(); ctx.mapInteractionService.openNpcShop(npc); };
        ICommand goodbye = () -> { ctx.dialogService.clearConversation(); };
        ICommand metNPC = () -> { ctx.setFlag("met_town_guard_captain", "1"); };
        // Evaluates true once the flag holds "1", that is after metNPC has run, so on a later
        // visit the start node goes straight to the standard menu.
        ICondition notIntroduced = (str) -> ctx.getFlag("met_town_guard_captain").equals("1");
        // True when the player's total allow_buy_armor is zero or negative; a total of 1 fails the
        // check and buying proceeds to buy_armor_2.
        ICondition noArmorReputation = (str) -> ctx.player.statsComponent.getTotal(DefinedStatModifiers.allow_buy_armor) <= 0;

        // The conditional path is listed before the unconditional one, which acts as the fallback
        // to the introduction.
        DialogOption.create("guard_captain_start")
                .addPath(notIntroduced, "guard_captain_standard")
                .addPath("guard_captain_introduce")
                .applyTo(conversation);

        // Runs metNPC alongside the greeting, setting the flag that the start node checks on later
        // visits.
        DialogOption.create("guard_captain_introduce")
                .addText(T("Ahoy, weary traveler! I am the captain of the town guard, entrusted with the task of enforcing order and ensuring the well-being of our fine township."))
                .withAction(metNPC)
                .addPath("guard_captain_standard")
                .applyTo(conversation);

        // Hub node that the topic nodes forward back to. It is marked extendable and is passed,
        // together with the start id, to injectContextMessages below.
        DialogOption.create("guard_captain_standard").markExtendable()
                .addText(T("May I be of service to you?"))
                .addResponse(T("Can you sell me some armor?"), "buy_armor")
                .addTrackedResponse(T("What can you tell me about the local bandits?"), "guard_bandits")
                .addTrackedResponse(T("How do you maintain the town's safety?"), "town_safety")
                .addResponse(T("[Leave]"), goodbye)
                .applyTo(conversation);

        // Called only after both the start and standard nodes have been applied to the
        // conversation.
        ctx.townDialogService.injectContextMessages(conversation, npc, "guard_captain_start", "guard_captain_standard");

        // Buy Armor
        DialogOption.create("buy_armor")
                .addPath(noArmorReputation, "buy_armor_reputation")
                .addPath("buy_armor_2")
                .applyTo(conversation);


        // Respond with need for armor if you have insufficient reputation
        DialogOption.create("buy_armor_reputation")
                .addText(T("Exclusive armor is a privilege reserved for those who have proven themselves worthy of our trust and admiration."))
                .addText(T("Once you have established a solid reputation within our community, we can delve into the realm of such armaments."))
                .addForwardedPath("guard_captain_standard")
                .applyTo(conversation);

        // Reached only when the reputation check fails. The trade command clears the conversation
        // before opening the NPC shop, so the dialog does not stay open over the shop.
        DialogOption.create("buy_armor_2")
                .addText(T("Your contributions have not gone unnoticed, dear traveler. However, the finest armor demands the finest craftsmanship, and such excellence comes at a cost."))
                .addText(T("Even for someone as esteemed as yourself, there is a price to pay for this exceptional protection."))
                .addAction(trade)
                .applyTo(conversation);


        DialogOption.create("guard_bandits")
                .addText(T("The scoundrels that plague our lands are a constant thorn in our side. They lurk in the shadows, preying on unsuspecting wanderers and daring to encroach upon our town's outskirts."))
                .addText(T("Our vigilant guards strive relentlessly to safeguard our people, but an extra hand would not go amiss."))
                .addForwardedPath("guard_captain_standard")
                .applyTo(conversation);

        DialogOption.create("town_safety")
                .addText(T("Our town's safety is upheld through vigilant patrols and the unwavering presence of our guards."))
                .addText(T("Trained in desert combat, they remain ever watchful for potential threats, poised to act with swiftness and precision."))
                .addForwardedPath("guard_captain_standard")
                .applyTo(conversation);

        conversation.setStart("guard_captain_start");
        return conversation;
    }
}
