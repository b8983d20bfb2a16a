/*
 * Adds the restock quest's entry to the offering NPC's conversation. The entry lists the requested
 * items and offers accept and decline responses. Accepting hands the offer to the quest service,
 * and both responses close the conversation.
 */
package modules.quests.dynamic.restockmission;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class RestockMissionQuestOfferDialog extends DialogExtender
{
    private static final long serialVersionUID = 4938338794448651745L;
    private final int npcEntityId;
    private final RestockMissionQuestOffer questOffer;

    public RestockMissionQuestOfferDialog(RestockMissionQuestOffer questOffer, int npcEntityId)
    {
        this.npcEntityId = npcEntityId;
        this.questOffer = questOffer;
    }

    @Override
    public boolean isValid(GameContextService s, Entity npc)
    {
        // The entry appears only when talking to the NPC whose id was passed to the constructor.
        if (npc.Id != npcEntityId)
            return false;

        return true;
    }

    @Override
    public void apply(GameContextService s, Entity npc, DialogConversation conversation)
    {
        LocalizableText trailerText = T("I need help restocking my shop inventory.");
        LocalizableText askText = T("Ask about restocking.");
        String key = "quest_restock";

        // The entry is registered under "quest_restock", which is the same key as the option node
        // built below, so choosing the entry opens that node.
        conversation.addQuestEntry(trailerText, askText, key);

        ArrayList<SimpleItemStack> itemList = questOffer.items;

        // The item list text is built from the offer's items each time the dialog is applied, so
        // it reflects the current contents of that list.
        LocalizableText itemListText = SimpleItemStack.createListText(itemList);

        // ACCEPT HANDLER
        ICommand acceptQuest = () -> {
            // The conversation is cleared before the quest is accepted, so the dialog closes even
            // if the acceptance opens something new.
            s.dialogService.clearConversation();
            s.questService.acceptQuest(questOffer);
        };

        // REJECT HANDLER
        ICommand rejectQuest = () -> s.dialogService.clearConversation();

        // {itemList} in the second line is replaced with the item list text, for example "6
        // flour".
        DialogOption.create(key)
                .addText(T("I'm running low on stock, and will pay a premium if you can help."))
                .addText(T("Bring me {itemList} and I will pay a good price."))
                    .withTextReplacement("{itemList}", itemListText)
                .addResponse(T("Not interested."), rejectQuest)
                .addResponse(T("I'll help you (accept quest)."), acceptQuest)
                .applyTo(conversation);
    }
}
