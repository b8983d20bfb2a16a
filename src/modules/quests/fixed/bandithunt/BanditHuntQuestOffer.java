/*
 * Holds one bandit hunt offer: who gives it, which bandit and monster type to hunt, where the
 * bandit hides, and what the offer pays. The constructor builds the title, the description and the
 * rewards. createQuest turns the offer into a running Quest at its first stage. Names are stored
 * both as plain root text and as LocalizableText, and readObject rebuilds any missing localized
 * field from its plain counterpart.
 */
package modules.quests.fixed.bandithunt;

import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.fixed.bandithunt.stages.BanditHuntQuestStage1;

public class BanditHuntQuestOffer extends QuestOffer {

    private static final long serialVersionUID = 1103419458692335781L;

    //@formatter:off
    public final String npcName;
    public final int rewardGold;
    public final int dungeonEntityId;
    public final int townEntityId;
    
    public String banditName;
    public String banditType;
    public String hidingLocationName;

    /**
     * Starts false; the offer dialog reads it to choose between accepting the quest and claiming
     * the reward.
     */
    public boolean didKillBandit = false;
    /**
     * The -1 default is always replaced by the constructor argument, which the quest definition
     * allocates with Entity.getId().
     */
    public int banditEntityId = -1;
    /**
     * Set to true by createQuest.
     */
    public boolean questStarted;

    public ArrayList<SimpleItemStack> rewardItems;

    public LocalizableText npcNameText;
    public LocalizableText banditNameText;
    public LocalizableText hidingLocationNameText;
    
    public BanditHuntQuestOffer(GameContextService service, int dungeonEntityId, int townEntityId,
      LocalizableText banditNameText, String banditType,
      String questKey, int startingZoneId,
      LocalizableText locationNameText, int npcEntityId, LocalizableText npcNameText,
      int banditEntityId)
    {
        super(questKey, startingZoneId, townEntityId, locationNameText, npcEntityId, false);

        this.dungeonEntityId = dungeonEntityId;
        this.townEntityId = townEntityId;
        this.banditEntityId = banditEntityId;

        this.npcName = npcNameText.rootText();
        this.npcNameText = npcNameText;

        this.banditName = banditNameText.rootText();
        this.banditNameText = banditNameText;
        this.banditType = banditType;

        LocalizableText titleText = LocalizableText.T("Bandit Hunter - %1$s", banditNameText);
        // title and description keep the root text alongside their localized versions.
        this.title = titleText.rootText();
        this.titleText = titleText;

        LocalizableText descriptionText = LocalizableText.T("%1$s is offering a reward to anyone who can hunt down and kill %2$s.", npcNameText, banditNameText);
        this.description = descriptionText.rootText();
        this.descriptionText = descriptionText;

        // Reputation is derived from wisdom: 100 / 14.0 = 7.14..., which rounds to 7.
        this.wisdomReward = 100;
        this.reputationReward = (int)Math.round(this.wisdomReward / 14.0);
        
        this.rewardItems = new ArrayList<SimpleItemStack>();

        // The gold amount is drawn once here and then fixed; the same value goes into the reward
        // item list and into the dialog text.
        this.rewardGold = Utils.questRandInt(240, 340);
        this.rewardItems.add(new SimpleItemStack("gold", this.rewardGold));
    }

    @Override
    public Quest createQuest(GameContextService service) 
    {
        Quest quest = new Quest("bandit_hunt", this);
        quest.title = this.title;
        quest.titleText = this.titleText;

        // The world time at creation becomes the first stage's start time.
        long startTime = service.worldTime.getTimeInTicks();

        // hidingLocationNameText must already be set when this runs; the quest definition assigns
        // it right after construction.
        LocalizableText descriptionText = LocalizableText.T("%1$s wants revenge against the bandit %2$s. He tells me %2$s is hiding with his men at %3$s.\n",
            __description__("%1$s is the name of the quest giver NPC.\n"
              + "\n"
              + "%2$s is the name of the bandit, e.g. \"Willie Maykit\".\n"
              + "\n"
              + "%3$s is the name of the location where the bandit is hiding.\n"),
          this.npcNameText, this.banditNameText, this.hidingLocationNameText);

        quest.currentStage = new BanditHuntQuestStage1(quest, descriptionText, startTime, this);
        quest.showCompleted = true;

        // Each call builds a new Quest and sets this flag.
        this.questStarted = true;

        return quest;
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService service) {
        // Create reward text
        ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();
        // Each reward item becomes a display stack, and all of them are joined into one text; with
        // the constructor's single gold stack, the list has one entry.
        for (SimpleItemStack item : rewardItems) {
            displayStack.add(item.getDisplay());
        }
        return SimpleStack.createListText(displayStack);
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service) {
        return LocalizableText.T("Unlimited");
    }
    
    // NOTE: Backwards compatability
    @SuppressWarnings("deprecation")
    private void readObject(ObjectInputStream in) throws ClassNotFoundException , IOException
    {
        // Each localized field left null by the serialized form is rebuilt from its plain string
        // counterpart.
        in.defaultReadObject();
        
        if (this.npcNameText == null)
        {
            this.npcNameText = LocalizableText.getCompatible(this.npcName);
        }
        
        if (this.banditNameText == null)
        {
            this.banditNameText = LocalizableText.getCompatible(this.banditName);
        }
        
        if (this.hidingLocationNameText == null)
        {
            this.hidingLocationNameText = LocalizableText.getCompatible(this.hidingLocationName);
        }
    }
}
