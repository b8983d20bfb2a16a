/*
 * Offers the player a "give item" reply when talking to any NPC other than the quest giver, for as
 * long as deliveries are still needed. isValid filters which NPCs get the reply, and apply adds it
 * only if the player still holds at least one of the offer's delivery item. Choosing the reply
 * runs a command that removes the item and records the NPC in the stage's givenNpcs. It then posts
 * notifications and rewrites the stage description with the progress so far. The NPC's spoken
 * thanks is picked at random from a pool that depends on the item's category.
 */
package modules.quests.dynamic.advertistingassist.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.dynamic.advertistingassist.AdvertisingAssistQuestOffer;

// The user speaks to someone to give the item.
public class AdvertisingAssistQuestStage1Dialog extends DialogExtender
{
    private static final long serialVersionUID = 467382132016462488L;
    private final AdvertisingAssistQuestOffer questOffer;
    private final Quest quest;
    /**
     * This is the same stage object that created this extender, so changes made to its givenNpcs
     * and description here are what the return dialog and quest log see.
     */
    private final AdvertisingAssistQuestStage1 stage1;

    public AdvertisingAssistQuestStage1Dialog(Quest quest, AdvertisingAssistQuestStage1 stage1,
        AdvertisingAssistQuestOffer questOffer)
    {
        this.questOffer = questOffer;
        this.quest = quest;
        this.stage1 = stage1;
    }

    @Override
    public boolean isValid(GameContextService gameContext, Entity npc)
    {
        // Can't be the quest giver who asks you for stuff.
        if (npc.Id == questOffer.npcEntityId)
        {
            return false;
        }
        // Each NPC can only receive a single item (otherwise you can cheat and give several items to the same npc).
        if (stage1.givenNpcs.contains(npc.Id))
        {
            return false;
        }
        // You cannot give more items out once you have delivered enough.
        if (stage1.givenNpcs.size() >= questOffer.requiredDeliveryCount)
        {
            return false;
        }
        // Seems ok.
        return true;
    }

    @Override
    public void apply(GameContextService gameContext, Entity npc, DialogConversation conversation)
    {
        // If the conversation has no extendable option, nothing is added and the NPC simply lacks
        // the give reply.
        DialogOption menu = conversation.getExtendableOption();
        if (menu == null)
        {
            return;
        }

        // It is possible that you cannot give out the items because you used them on something else.
        final ItemData item = ItemBank.instance.get(questOffer.deliverItem);
        PlayerInventory inventory = gameContext.playerInventory;
        if (!inventory.hasItem(item, 1))
        {
            return;
        }

        // The "quest_give" key ties this reply to the option built at the end of this method under
        // the same key.
        menu.addResponse(LocalizableText.T("This %1$s is for you.", item.nameText), "quest_give");

        // This command only runs when the player picks the reply, not when apply runs. So the
        // inventory and count are read at that later moment.
        ICommand takeItem = () ->
        {
            NotificationService messages = gameContext.notificationService;
            PlayerInventory playerInventory = gameContext.playerInventory;
            // Remove from inventory.
            playerInventory.removeItem(item, 1);

            // Recording the id is what makes isValid reject this NPC on later conversations.
            stage1.givenNpcs.add(npc.Id);
            
            // This generic name is used only when the NPC has no npcComponent to supply a full
            // name.
            LocalizableText name = LocalizableText.T("Citizen");
            if (npc.npcComponent != null) {
                name = npc.npcComponent.getFullNameText();
            }

            messages.addMessage(
                GameContextService.L("Gave 1 %1$s to %2$s.", 
                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the item given out for advertisement.\n\n%2$s is the name of the NPC the item was given out to.\n"),
                    new Object[] {item.nameText, name}),
                NotificationType.Quest);

            // Make partial/finished quest.
            LocalizableText extraText;
            // The size is read after the add, so this delivery is counted. With
            // requiredDeliveryCount = 5, the fifth delivery yields 5 and takes the finished
            // branch.
            int currentDeliveryCount = stage1.givenNpcs.size();
            if (currentDeliveryCount >= questOffer.requiredDeliveryCount)
            {
                extraText = LocalizableText.T("I've finished delivering all the items. I should return to %1$s.", 
                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                    questOffer.npcNameText);

                // Only the finished case sends a second notification. Progress text in the else
                // branch goes only into the stage description.
                String message = GameContextService.L(extraText);
                messages.addMessage(message, NotificationType.Quest);
            }
            else
            {
                extraText = LocalizableText.T("So far I've delivered %1$s.", 
                    GameContextService.LocalizationDescription.__description__("%1$s is the number of item delivered, e.g. \"3\"."),
                    currentDeliveryCount);
            }
            stage1.description = stage1.basicDescription + "[p]" + extraText.rootText();
            stage1.descriptionText = LocalizableText.Tc(stage1.basicDescriptionText, "[p]", extraText);
        };

        // give them a response
        ArrayList<LocalizableText> responses = new ArrayList<LocalizableText>();
        // When true, the generic thank-you lines are added to whatever category lines were chosen.
        boolean includeExtra = true;

        // The cabbage check comes first in the else-if chain, so it wins even if that item would
        // also pass isFood. Its five grumbling lines are used alone.
        if (item.is("rare_cabbage"))
        {
            responses.add(LocalizableText.T("I hate cabbage!"));
            responses.add(LocalizableText.T("Wow, thanks I guess."));
            responses.add(LocalizableText.T("...this is just cabbage."));
            responses.add(LocalizableText.T("Huh? What is this?"));
            responses.add(LocalizableText.T("Why would I want this?"));

            includeExtra = false;
        }
        else if (item.isFood())
        {
            responses.add(LocalizableText.T("This smells delicious, thank you."));
            responses.add(LocalizableText.T("This looks tasty, my appetite thanks you!"));
            responses.add(LocalizableText.T("Interesting, I haven't seen food like this before."));
            responses.add(LocalizableText.T("How unique, I will have to learn the recipe."));
            responses.add(LocalizableText.T("Ah, this looks different! Certainly not the gruel I'm used to."));
            responses.add(LocalizableText.T("Interesting, I wonder what other secret recipes %1$s has been hiding from us?",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
        }
        else if (item.isType("medicine"))
        {
            responses.add(LocalizableText.T("Interesting... seems %1$s has come up with a new concoction.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("A new medicine? What ingenuity. I will have to shop with %1$s more often.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("I'll take it... assuming it's safe."));
            responses.add(LocalizableText.T("Never have I seen medicine like this. Tell %1$s I said thanks.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("Hmm, well this is new. I wonder how it works?"));
            responses.add(LocalizableText.T("A new medicine? I always knew %1$s was a fine doctor!",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
        }

        // otherwise, always include the basic responses.
        if (includeExtra)
        {
            responses.add(LocalizableText.T("A fine offering, thank you."));
            responses.add(LocalizableText.T("A worthy offering, give %1$s my regards.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("Very nice. Tell %1$s I said thanks.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("For free? What a pleasant surprise."));
            responses.add(LocalizableText.T("No price at all? There's no catch? Thank you."));
            responses.add(LocalizableText.T("I'll take it, but you can tell %1$s I'm on to his schemes.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("Excellent, thank you!"));
            responses.add(LocalizableText.T("For no price at all? Tell %1$s I said thanks.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
                questOffer.npcNameText));
            responses.add(LocalizableText.T("For free? That's no way to run a business."));
        }

        // The reply is drawn once per apply call, so it is fixed for this conversation.
        LocalizableText line = Utils.randomItem(responses);
        // The actions are added in this order: the item is handed over, then the conversation is
        // cleared.
        DialogOption.create("quest_give")
            .addText(line)
            .addAction(takeItem)
            .addAction(() -> gameContext.dialogService.clearConversation())
            .applyTo(conversation);
    }
}
