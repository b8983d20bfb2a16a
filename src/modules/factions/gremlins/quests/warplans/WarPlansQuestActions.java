/*
 * Decides where the War Plans quest marker points and supplies the quest's localized journal and
 * offer texts. getTargetLocation reads the player's inventory through the global service locator
 * and compares the three plan items against the context's delivery flags. The text methods build
 * LocalizableText from fixed templates, and two of them fill %1$s with the quest giver's full name
 * taken from the context.
 */
package modules.factions.gremlins.quests.warplans;

import dot.GameContextService;
import dot.items.PlayerInventory;

import dalrovel.localization.LocalizableText;

public class WarPlansQuestActions {
    /**
     * Returns an entity id for the marker. A held but undelivered plan sends the player to the
     * town. Otherwise the marker points to the fortress of the first undelivered plan, checked in
     * order 1 to 3. Once all three are delivered, it points to the town.
     */
    public static int getTargetLocation(WarPlansQuestContext context){
        PlayerInventory playerInventory = GameContextService.serviceLocator.playerInventory;

        boolean hasPlans1 = playerInventory.hasItem("gremlin_war_plans_alpha", 1);
        boolean hasPlans2 = playerInventory.hasItem("gremlin_war_plans_bravo", 1);
        boolean hasPlans3 = playerInventory.hasItem("gremlin_war_plans_charlie", 1);

        // Held plans are checked before missing ones, so delivery comes before the next search.
        // For example, with gavePlans1 true and the bravo item in the bag, the result is
        // townEntityId rather than location2EntityId.
        if(!context.gavePlans1 && hasPlans1){
            return context.townEntityId;
        }
        else if(!context.gavePlans2 && hasPlans2){
            return context.townEntityId;
        }
        else if(!context.gavePlans3 && hasPlans3){
            return context.townEntityId;
        }

        // No undelivered plan is held here. If gavePlans1 is true and gavePlans2 is false, the
        // result is location2EntityId.
        if(!context.gavePlans1){
            return context.location1EntityId;
        }
        else if(!context.gavePlans2){
            return context.location2EntityId;
        }
        else if(!context.gavePlans3){
            return context.location3EntityId;
        }
        return context.townEntityId;
    }

    public static LocalizableText completeQuestLog(WarPlansQuestContext context){
        LocalizableText log = LocalizableText.T("I've successfully three sets of war plans to the Captain. Despite the seemingly\n" +
                "incomprehensible nature of the Gremlin writing, the Captain seems reassured that at least,\n" +
                "for now, their plans are not an imminent threat.\n");
        return log;
    }

    public static LocalizableText firstWarPlanQuestLog(WarPlansQuestContext context){
        LocalizableText log = LocalizableText.T("I've handed over the first set of war plans to the Captain. Despite their illegibility, he\n" +
                "insists that we need more. I must find and return the next set of plans.\n");
        return log;
    }
    public static LocalizableText secondWarPlanQuestLog(WarPlansQuestContext context){
        LocalizableText log = LocalizableText.T("I've delivered the second set of war plans to the Captain. He maintains that we're close to\n" +
                "cracking the Gremlin's code. Only one set left to find.\n");
        return log;
    }

    /**
     * %1$s is filled from startEntityFullNameText, which the builder sets and readObject backfills
     * for older saves.
     */
    public static LocalizableText offerDescription(WarPlansQuestContext context) {
        LocalizableText log = LocalizableText.T("%1$s is seeking assistance to infiltrate Gremlin fortresses and retrieve suspected war\n" +
                "plans.\n", context.startEntityFullNameText);
        return log;
    }

    public static LocalizableText startQuestLog(WarPlansQuestContext context) {
        LocalizableText log = LocalizableText.T("%1$s has tasked me with retrieving war plans from the Gremlin Fortresses. It's said that\n" +
                "these creatures are acting more strategically and aggressively than before, raising concerns\n" +
                "among humans.\n", context.startEntityFullNameText);
        return log;
    }
}
