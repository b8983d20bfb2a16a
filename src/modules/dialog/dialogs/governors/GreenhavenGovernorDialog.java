/*
 * Supplies the default governor wording under the factory id "governor". The create method packs
 * introduction, menu, furniture and house-purchase texts plus a zone-based price into
 * GovernorDialogData. It then passes that data and a new conversation to SharedGovernorDialog,
 * which builds the actual nodes. A dialog refusal returns early, before any of this is built.
 */
package modules.dialog.dialogs.governors;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.localization.LocalizableText;

public class GreenhavenGovernorDialog extends DialogConversationFactory {
    public GreenhavenGovernorDialog() {
        super("governor");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        if (DialogUtil.refuseDialog(service))
            return DialogUtil.refuseDialog(service, npc);

        var data = new SharedGovernorDialog.GovernorDialogData();
        data.parent = this;
        data.houseCost = getHouseCost(service);
        // Holds six alternatives here, against three for the other two governors; List.of makes
        // the list immutable.
        data.introductionLines = java.util.List.of(
                LocalizableText.T("Welcome to our town. I am the governor, charged with maintaining order and justice in these troubled times. What can I do for you?"),
                LocalizableText.T("Ah, a new face in town. Allow me to introduce myself - I am the governor, the one who oversees all matters of governance and law. Do you have any questions about our town?"),
                LocalizableText.T("Good day, stranger. I am the governor of this town, entrusted with the welfare of its citizens. What brings you to our little corner of the world?"),
                LocalizableText.T("Greetings, adventurer. I am the governor, responsible for the administration of this town and its people."),
                LocalizableText.T("Welcome to our town. I am the governor, a servant of the people and a steward of their well-being. How can I assist you?"),
                LocalizableText.T("Good day, adventurer. I am the governor, a leader and protector of the people who call this town their home. Is there something specific you need from me?")
        );
        data.standardGreeting = java.util.List.of(LocalizableText.T("Looking for something in town?"));
        // The Yes variant names {innkeeper}, and the No variant gives a generic "ask around"
        // instead.
        data.requestFurnitureYesInnkeeper = java.util.List.of(
                LocalizableText.T("Furniture? Not easy to come by these days, but {innkeeper} usually knows what's available."),
                LocalizableText.T("Might be worth having a chat with him."));
        data.requestFurnitureNoInnkeeper = java.util.List.of(
                LocalizableText.T("Not much furniture floating around lately."),
                LocalizableText.T("Ask around, someone might have something."));
        data.buyHouseOffer = java.util.List.of(LocalizableText.T("I can sell you a house for {cost} gold. What do you say?"));
        data.buyHouseSuccess = java.util.List.of(LocalizableText.T("Certainly! Here's a key."));
        // Each post-purchase list holds one line; the Yes variant names {innkeeper}, and the No
        // variant avoids the token.
        data.boughtHouseYesInnkeeper = java.util.List.of(LocalizableText.T("Oh, and if you need furniture, {innkeeper} might know who's selling."));
        data.boughtHouseNoInnkeeper = java.util.List.of(LocalizableText.T("Might be tricky finding furniture, but ask around—someone might have something."));
        // Reputation and gold refusals are separate lists, and this class never decides between
        // them; that choice is left to the shared builder.
        data.buyHouseReputationGate = java.util.List.of(LocalizableText.T("I'm sorry, property ownership is only available to those with a proven reputation in our community."),
                LocalizableText.T("Come back when you've earned our trust."));
        data.buyHouseNoMoney = java.util.List.of(LocalizableText.T("Afraid you don't have enough gold for that."), LocalizableText.T("Come back when you do."));

        DialogConversation conversation = new DialogConversation();
        SharedGovernorDialog.buildGovernorDialog(service, conversation, npc, data);
        return conversation;
    }

    /**
     * Uses the same prefix table as the other governors: a null key gives 1000, a "town" prefix
     * gives 1200, a "city" prefix gives 5000, and anything else gives 1000, so "city_north" yields
     * 5000.
     */
    private int getHouseCost(GameContextService service) {
        String dungeon = service.currentZone.dungeonKey;
        if (dungeon == null) return 1000;
        if (dungeon.startsWith("town")) return 1200;
        if (dungeon.startsWith("city")) return 5000;
        return 1000;
    }
}
