/*
 * Models the first stage of the bandit hunt, which never expires. The constructor attaches a
 * dialog extender for the quest giver and a listener that tracks the bandit's kill, and all three
 * share the same questOffer. The offer's didKillBandit flag is set by the kill tracker and read
 * here to point the map at the town or at the dungeon. The plain and localizable descriptions are
 * kept unchanged as a base that the tracker extends.
 */
package modules.quests.fixed.bandithunt.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.fixed.bandithunt.BanditHuntQuestOffer;

public class BanditHuntQuestStage1 extends QuestStage
{
    private static final long serialVersionUID = 6498077526902926069L;

    public final BanditHuntQuestOffer questOffer;

    private final Quest quest;

    public ArrayList<Integer> givenNpcs = new ArrayList<>();

    /**
     * These hold the untouched stage text, so the kill tracker can rebuild the description from
     * them instead of appending to text it already changed.
     */
    public String basicDescription;
    public LocalizableText basicDescriptionText;

    public BanditHuntQuestStage1(Quest quest, LocalizableText descriptionText, long startTime, BanditHuntQuestOffer questOffer)
    {
        super(descriptionText, startTime);
        this.basicDescription = descriptionText.rootText();
        this.basicDescriptionText = descriptionText;
        this.quest = quest;
        this.questOffer = questOffer;
        this.expires = -1;

        this.dialogueExtenders.add(
                new BanditHuntQuestStage1Dialog(quest, questOffer)
        );

        this.dungeonListeners.add(new BanditHuntQuestStage1KillTracking(this.questOffer, this.quest, this));
    }

    @Override
    public QuestStage nextStage(GameContextService service)
    {
        // No stage follows this one here, because the quest is completed by the dialog's success
        // action.
        return null;
    }

    @Override
    public int getTargetLocationEntityId()
    {
        // Example: before the kill the target is dungeonEntityId, and after track() sets the flag
        // it is townEntityId.
        if (questOffer.didKillBandit)
        {
            return questOffer.townEntityId;
        }
        else {
            return questOffer.dungeonEntityId;
        }
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // The default fields must be read first, so that basicDescriptionText holds its saved
        // value before the null check.
        input.defaultReadObject();

        // Saves without a localizable description get one built from the plain text
        if (this.basicDescriptionText == null)
        {
            this.basicDescriptionText = LocalizableText.getCompatible(this.basicDescription);
        }
    }
}
