/*
 * Adds the haunted cave offer to the quest giver's conversation. isValid matches only the NPC
 * whose id was passed in. apply registers a quest entry keyed by the cave's lowercased name,
 * followed by a story node with two responses. The reject response only clears the conversation.
 * The accept response leads to a warning node, whose action accepts the quest.
 */
package modules.quests.fixed.hauntedcave;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class HauntedCaveQuestOfferDialog extends DialogExtender
{
    private static final long serialVersionUID = -781184114457684354L;

    private final HauntedCaveQuestOffer questOffer;

    private final int npcEntityId;

    public HauntedCaveQuestOfferDialog(HauntedCaveQuestOffer questOffer, int npcEntityId) {
        this.npcEntityId = npcEntityId;
        this.questOffer = questOffer;

    }

    @Override
    public boolean isValid(GameContextService service, Entity npcEntity)
    {
        if(npcEntity.Id != npcEntityId) {
            return false;
        }


        return true;
    }

    @Override
    public void apply(GameContextService service, Entity npcEntity, DialogConversation conversation)
    {
        // This requires caveLocationName to be non-null. The same key links the quest entry to the
        // story node below.
        String key = (questOffer.caveLocationName.toLowerCase());
        String finishKey = key + "_finish";

        LocalizableText trailerText = LocalizableText.T("I need someone to retrieve my loot from a haunted cave.");
        LocalizableText askText = LocalizableText.T("Ask about haunted cave.");

        // The entry shows trailerText and the ask prompt, and leads to the node created with this
        // key.
        conversation.addQuestEntry(trailerText, askText, key);

        // Accepting hands the offer to the quest service first and then closes the dialog.
        ICommand acceptQuest = () -> {
            service.questService.acceptQuest(questOffer);
            service.dialogService.clearConversation();
        };

        ICommand rejectQuest = () -> {
            service.dialogService.clearConversation();
        };

        DialogOption.create(key)
            .addText(LocalizableText.T("I hid a special item in a chest at %1$s.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest location."), questOffer.caveLocationNameText))
            .addText(LocalizableText.T("When I went to retrieve it, the cave was full of ghosts."))
            .addText(LocalizableText.T("It was impossible to reach without attracting their attention."))
            .addText(LocalizableText.T("Will you find the chest and retrieve my loot for me?"))
            .addResponse(LocalizableText.T("Not interested."), rejectQuest)
            .addResponse(LocalizableText.T("I'll help you (accept quest)."), "quest_warning")
            .applyTo(conversation);


        // This node uses a fixed key, not one derived from the cave name. Its accept action is
        // added after both warning texts.
        DialogOption.create("quest_warning")
            .addText(LocalizableText.T("Thank you stranger. But beware. Ghosts will curse your items and food."))
            .addText(LocalizableText.T("Don't bring your best items, or they might get cursed."))
            .addAction(acceptQuest)
            .applyTo(conversation);
    }
}
