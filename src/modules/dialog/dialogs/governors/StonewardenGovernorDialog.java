/*
 * Supplies formal, kingdom-minded wording for the governor conversation built by
 * SharedGovernorDialog. The create method fills GovernorDialogData with introduction, menu,
 * furniture, purchase and refusal lines plus a price taken from the zone's dungeon key. It then
 * passes that data and a new conversation to the shared builder and returns the same conversation.
 * A dialog refusal returns early, before any data is built.
 */
package modules.dialog.dialogs.governors;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class StonewardenGovernorDialog extends DialogConversationFactory {
    public StonewardenGovernorDialog() {
        super("stonewarden_governor");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        if (DialogUtil.refuseDialog(service))
            return DialogUtil.refuseDialog(service, npc);

        var data = new SharedGovernorDialog.GovernorDialogData();
        data.parent = this;
        // The price is read once, when the conversation is built, from the current zone.
        data.houseCost = getHouseCost(service);
        // Holds three alternative introductions; List.of makes the list immutable.
        data.introductionLines = java.util.List.of(
                LocalizableText.T("I am the governor, entrusted with this towns order and prosperity. What brings you before me?"),
                LocalizableText.T("Welcome, traveler. I am the governor here, charged with upholding the will of the kingdom. How may I assist you?"),
                LocalizableText.T("You stand before a governor, a servant of both crown and people. Speak, and let us see if your needs align with our laws."));
        data.standardGreeting = java.util.List.of(LocalizableText.T("What is it that you desire, traveler?"));
        data.requestFurnitureYesInnkeeper = java.util.List.of(
                LocalizableText.T("With the state of things, fine furnishings are a rare commodity, I'm afraid."),
                LocalizableText.T("Why don't you ask {innkeeper}? If anyone knows where to find a good deal, it'd be him."));
        // Repeats the first line of the Yes list, then gives two lines that avoid the {innkeeper}
        // token.
        data.requestFurnitureNoInnkeeper = java.util.List.of(
                LocalizableText.T("With the state of things, fine furnishings are a rare commodity, I'm afraid."),
                LocalizableText.T("If you seek furniture, your best course is to inquire among travelers and the townsfolk."),
                LocalizableText.T("One never knows what treasures a desperate soul might part with."));
        // {cost} stays a literal token here, while the number itself comes from houseCost above.
        data.buyHouseOffer = java.util.List.of(LocalizableText.T("I see. The price for the house amounts to {cost} gold pieces."));
        // Holds two lines, a welcome and then the key, in the order they are listed.
        data.buyHouseSuccess = java.util.List.of(
                LocalizableText.T("Allow me to extend to you the warmest of welcomes."),
                LocalizableText.T("Here is your key."));
        // Stonewarden-specific post-purchase text
        data.boughtHouseYesInnkeeper = java.util.List.of(LocalizableText.T("If you seek furnishings, speak with {innkeeper}. He handles such matters."));
        // Matches the second line of requestFurnitureNoInnkeeper word for word.
        data.boughtHouseNoInnkeeper = java.util.List.of(LocalizableText.T("If you seek furniture, your best course is to inquire among travelers and the townsfolk."));
        // Holds three lines, the longest refusal among these lists.
        data.buyHouseReputationGate = java.util.List.of(
                LocalizableText.T("Ah, you express a desire to establish your residence within our sturdy walls."),
                LocalizableText.T("However, we have yet to become acquainted with you."),
                LocalizableText.T("Perhaps once you have proven your worth and earned the respect of our people."));
        // Holds two lines; the gold refusal is kept apart from the reputation refusal above.
        data.buyHouseNoMoney = java.util.List.of(LocalizableText.T("Unfortunately, you seem to be light on funds."), LocalizableText.T("I kindly request that you return once you've enriched yourself."));

        DialogConversation conversation = new DialogConversation();
        SharedGovernorDialog.buildGovernorDialog(service, conversation, npc, data);
        return conversation;
    }

    /**
     * Prefix table: a null key gives 1000, for example "town_gate" gives 1200 and "city_core"
     * gives 5000, and any other key, including one with a different case, gives 1000.
     */
    private int getHouseCost(GameContextService service) {
        String dungeon = service.currentZone.dungeonKey;
        if (dungeon == null) return 1000;
        if (dungeon.startsWith("town")) return 1200;
        if (dungeon.startsWith("city")) return 5000;
        return 1000;
    }

    private String getIntroductionLine() {
        
        ArrayList<String> introductionLines = new ArrayList<>();

introductionLines.add("Greetings, wanderer. I hold the title of governor, a steadfast guardian of order and a beacon of justice in these tumultuous times. How may I be of assistance to you?");
introductionLines.add("Ah, a newcomer graces our prosperous haven. Permit me to introduce myself - I am the governor, entrusted with the responsibility of overseeing the governance and upholding the law. Do you have any inquiries about our delightful town?");
introductionLines.add("Welcome, stranger. As the governor of this thriving settlement, it is my duty to ensure the welfare of its inhabitants. What brings you to our little sanctuary?");
introductionLines.add("Hail, intrepid adventurer. I'm the governor, tasked with the smooth administration of this town and the prosperity of its people. Take a moment to rest from your journey through the mountains. How may I be of service to you?");
introductionLines.add("Welcome to our esteemed town. I am the governor, a humble servant of the populace and a guardian of their prosperity. How may I assist you in your endeavors?");
introductionLines.add("Good day, valiant traveler. I am the governor, a leader and protector of the citizens who find solace within the confines of this town. Is there a particular matter that requires my aid?");

        
        
        return Utils.randomItem(introductionLines);

    }

    
}
