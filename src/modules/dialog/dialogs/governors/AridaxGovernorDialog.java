/*
 * Supplies harsh desert-town wording for the governor conversation that SharedGovernorDialog
 * builds. The create method fills a GovernorDialogData with line lists and a house price, then
 * hands it to the shared builder together with a fresh conversation. Only the text differs from
 * the other governors, and the price comes from the current zone's dungeon key. A dialog refusal
 * returns early, before any of this data is built.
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

public class AridaxGovernorDialog extends DialogConversationFactory {
    public AridaxGovernorDialog() {
        super("aridax_governor");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        if (DialogUtil.refuseDialog(service))
            return DialogUtil.refuseDialog(service, npc);

        var data = new SharedGovernorDialog.GovernorDialogData();
        data.parent = this;
        // The price is fixed when the conversation is built, using whichever zone is current at
        // that moment.
        data.houseCost = getHouseCost(service);
        data.introductionLines = java.util.List.of(
                LocalizableText.T("Speak your purpose, and waste no time."),
                LocalizableText.T("Hmph. Another wanderer. I am the governor, and this is my domain. State your business."),
                LocalizableText.T("The desert is not kind to fools. If you have come to trade words, make them worth my time."));
        data.standardGreeting = java.util.List.of(LocalizableText.T("What do you seek?"));
        // Only the Yes-innkeeper lists carry the {innkeeper} token; the No variants are worded to
        // stand without a name.
        data.requestFurnitureYesInnkeeper = java.util.List.of(
                LocalizableText.T("Furniture? Hmph. Few would part with such luxuries."),
                LocalizableText.T("If you must, ask {innkeeper}. He has a habit of knowing other people's business."));
        data.requestFurnitureNoInnkeeper = java.util.List.of(
                LocalizableText.T("In these times, we do not waste effort on such things."),
                LocalizableText.T("Still, if you ask around, someone may be desperate enough to sell."));
        // {cost} stays a literal token in the text, while the numeric houseCost is set separately
        // above.
        data.buyHouseOffer = java.util.List.of(LocalizableText.T("Very well. The house will cost {cost} gold."));
        data.buyHouseSuccess = java.util.List.of(LocalizableText.T("Then it is done. Do not bring trouble to our people."));
        data.boughtHouseYesInnkeeper = java.util.List.of(
                LocalizableText.T("If you insist on furniture, ask {innkeeper}. He meddles in such things."));
        // This is an empty list rather than null, so the slot holds no lines but is still a valid
        // list for the builder.
        data.boughtHouseNoInnkeeper = java.util.List.of();
        data.buyHouseReputationGate = java.util.List.of(
                LocalizableText.T("You ask for a home, yet you are a stranger."),
                LocalizableText.T("We do not give shelter to those we do not trust."));
        data.buyHouseNoMoney = java.util.List.of(LocalizableText.T("Don't be foolish, you lack the gold."));

        DialogConversation conversation = new DialogConversation();
        // The conversation object passed to the builder is the same one returned below.
        SharedGovernorDialog.buildGovernorDialog(service, conversation, npc, data);
        return conversation;
    }

    /**
     * Maps the dungeon key prefix to a price: a null key gives 1000, for example "town_a" gives
     * 1200 and "city_b" gives 5000, and any other key falls back to 1000. startsWith is
     * case-sensitive, so "Town_a" takes the fallback.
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

introductionLines.add("Salutations, traveler. I am the governor, the one who upholds order and ensures justice prevails in these uncertain times. How may I be of service to you?");
introductionLines.add("Ah, a fresh face amidst the desert sands. Allow me to present myself - I am the governor, the overseer of all matters pertaining to governance and the law. Do you have any inquiries about our charming town?");
introductionLines.add("Greetings, stranger. I am the governor of this fine settlement, entrusted with the well-being of its inhabitants. What brings you to our little oasis?");
introductionLines.add("Hail, adventurer. I am the governor, responsible for the smooth running of this town and the welfare of its people. Enjoy a brief respite from the dunes. May I help you?");
introductionLines.add("Welcome to our shelter from the dunes. I am the governor, a humble servant of the populace and a guardian of their prosperity. How may I be of assistance to you?");
introductionLines.add("Look what the hot winds have brought us. Hello, traveler. I am the governor, a leader and defender of the citizens who call this town their sanctuary. Is there a particular matter you require my aid with?");

        
        return Utils.randomItem(introductionLines);


    }

   

   
}
