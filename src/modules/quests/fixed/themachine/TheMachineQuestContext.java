/*
 * Serializable holder for one The Machine quest's data: key, linked quest and offer, rewards, and
 * npc and location names and ids. The offer, quest creation and dialogs read this same object. On
 * deserialization, readObject rebuilds the LocalizableText name fields from their plain String
 * counterparts when the saved data lacks them.
 */
package modules.quests.fixed.themachine;

import dot.data.items.SimpleItemStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class TheMachineQuestContext implements Serializable {
    private static final long serialVersionUID = -3374744342631167430L;

    public String questKey;
    public Quest quest;
    public QuestOffer questOffer;

    /**
     * Defaults to an empty list so reward display can iterate it without a null check.
     */
    public ArrayList<SimpleItemStack> rewardItems = new ArrayList<>();
    public int wisdomReward;
    public int reputationReward;

    public String questStartNpcName;
    public int questStartNpcId;
    public String locationDungeonName;
    public int locationDungeonEntityId;
    public String locationStartName;
    public int locationStartZoneId;
    public int startLocationEntityId;
    public int locationHuntingPartyEntityId;

    public LocalizableText questStartNpcNameText;
    public LocalizableText locationDungeonNameText;
    public LocalizableText locationStartNameText;

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Restores all saved fields first; the fallbacks below fill only text fields still null
        // afterwards.
        input.defaultReadObject();

        // Each text comes from its matching String through LocalizableText.getCompatible, so a
        // context saved with only String names still gets text values.
        if (this.questStartNpcNameText == null) this.questStartNpcNameText = LocalizableText.getCompatible(this.questStartNpcName);
        if (this.locationDungeonNameText == null) this.locationDungeonNameText = LocalizableText.getCompatible(this.locationDungeonName);
        if (this.locationStartNameText == null) this.locationStartNameText = LocalizableText.getCompatible(this.locationStartName);
    }
}
