/*
 * Runs the first and only stage of the advertising quest, in which the player hands out a quest
 * item to townsfolk. The constructor sets the expiry time and attaches two dialog extenders that
 * share this stage object: one for handing out items, and one for reporting back to the quest
 * giver. The givenNpcs list is the shared state. The handing-out dialog appends NPC ids to it, and
 * both dialogs compare its size against the offer's required count.
 */
package modules.quests.dynamic.advertistingassist.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.dynamic.advertistingassist.AdvertisingAssistQuestOffer;

// The quest stage to hand out items to people in town.
public class AdvertisingAssistQuestStage1 extends QuestStage
{
    private static final long serialVersionUID = 3284317833096202034L;
    private final AdvertisingAssistQuestOffer questOffer;
    private final Quest quest;
    /**
     * Holds the entity ids of NPCs who have already received an item. The handing-out dialog
     * appends to it, and both dialogs read its size as the delivery count.
     */
    public ArrayList<Integer> givenNpcs;
    public String basicDescription;
    public LocalizableText basicDescriptionText;

    public AdvertisingAssistQuestStage1(Quest quest,
        LocalizableText basedescriptionText,
        long startTime, AdvertisingAssistQuestOffer questOffer, int days)
    {
        super(basedescriptionText, startTime);
        this.givenNpcs = new ArrayList<Integer>();
        this.basicDescription = basedescriptionText.rootText();
        this.basicDescriptionText = basedescriptionText;
        this.quest = quest;
        this.questOffer = questOffer;
        // The expiry is counted in the same units as startTime; for example, with days = 3 it is
        // startTime + 216000. The long literal keeps the multiplication in long arithmetic.
        this.expires = startTime + 72000L * days;
        this.dialogueExtenders.add(new AdvertisingAssistQuestStage1Dialog(quest, this, questOffer));
        this.dialogueExtenders.add(new AdvertisingAssistQuestStage1DialogReturn(quest, this, questOffer));
    }

    @Override
    public QuestStage nextStage(GameContextService gameContext)
    {
        // No follow-up stage is produced here; the quest ends through the completeQuest call in
        // the return dialog.
        return null;
    }

    @Override
    public int getTargetLocationEntityId()
    {
        return questOffer.townEntityId;
    }

    /**
     * Java serialization calls this private hook when it restores the object. defaultReadObject
     * must run first so that both description fields are filled in before the null check.
     */
    private void readObject(ObjectInputStream stream)
        throws ClassNotFoundException, IOException
    {
        stream.defaultReadObject();

        // Older saves only stored the plain description text.
        if (this.basicDescriptionText == null)
        {
            basicDescriptionText = LocalizableText.getCompatible(this.basicDescription);
        }
    }
}
