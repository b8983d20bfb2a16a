/*
 * Holds one haunted cave quest offer and turns it into a running quest. The constructor fixes the
 * gold and wisdom rewards. It also creates the loot to recover: a random tier-one weapon flagged
 * as a quest item and renamed after the quest giver. createQuest builds a Quest whose first stage
 * is HauntedCaveStage1 and marks the offer as started. It reads caveLocationNameText, which the
 * creator assigns after construction. readObject rebuilds missing localized texts from the plain
 * strings.
 */
package modules.quests.fixed.hauntedcave;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.fixed.hauntedcave.stages.HauntedCaveStage1;

public class HauntedCaveQuestOffer extends QuestOffer
{
    private static final long serialVersionUID = 1103419458692335781L;

    public final String npcName;

    public final int rewardGold;

    public final int dungeonEntityId;

    public final int townEntityId;

    public String caveLocationName;

    public boolean questStarted;

    public ArrayList<SimpleItemStack> rewardItems;

    public ItemStack lootItem;

    public boolean didLootItem;

    public LocalizableText npcNameText;

    public LocalizableText caveLocationNameText;

    public HauntedCaveQuestOffer(GameContextService service, int dungeonEntityId, int townEntityId, String filterTag, int startingZoneId, LocalizableText locationName, int npcEntityId, LocalizableText npcName, LocalizableText shortNpcName) {
        super(filterTag, startingZoneId, townEntityId, locationName, npcEntityId, false);
        this.dungeonEntityId = dungeonEntityId;
        this.townEntityId = townEntityId;
        this.npcName = npcName.rootText();
        this.npcNameText = npcName;
        title =
        JavaScanner.M("Haunted Cave");
        this.titleText = LocalizableText.T(title);

        // %1$s is filled with the npcName text passed in, which the creator supplies as the NPC's
        // full name.
        LocalizableText descriptionText = LocalizableText.T("%1$s is looking to retrieve his loot from a haunted cave.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."), npcName);
        description = descriptionText.rootText();
        this.descriptionText = descriptionText;

        // loot item
        ItemList t1_weapons = ItemListBank.instance.get("t1_weapon");
        // The loot is one entry drawn from the t1_weapon item list, so separate offers can carry
        // different items.
        ItemData baseItem = Utils.randomItem(t1_weapons.items);

        this.lootItem = new ItemStack(baseItem, 1);

        // The override reads as the short NPC name followed by the item type's name, filling %1$s
        // and %2$s in that order.
        LocalizableText nameOverrideText = LocalizableText.T("%1$s's %2$s", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the name of an item.\n"), shortNpcName, baseItem.itemType.nameText);
        lootItem.nameOverride = nameOverrideText.rootText();
        lootItem.nameOverrideText = nameOverrideText;

        // These flags mark the item as a quest item and block trading and salvaging it.
        lootItem.isQuestItem = true;
        lootItem.isTradePrevented = true;
        lootItem.isSalvagePrevented = true;

        rewardItems = new ArrayList<SimpleItemStack>();
        // Gold is drawn with questRandInt(120, 230) and becomes the only reward item, as a single
        // gold stack added below.
        this.rewardGold = Utils.questRandInt(120,230);

        this.wisdomReward = 80;
        // Reputation is the wisdom reward divided by 14 and rounded: 80 / 14.0 = 5.71, which
        // rounds to 6.
        this.reputationReward = (int)Math.round(wisdomReward / 14.0);

        rewardItems.add(new SimpleItemStack("gold", this.rewardGold));
    }

    @Override
    public Quest createQuest(GameContextService service) {
        Quest quest = new Quest("haunted_cave", this);
        quest.title = title;
        quest.titleText = titleText;
        // The stage's start time is the current world time in ticks.
        long dateStarted = service.worldTime.getTimeInTicks();
        LocalizableText descriptionText = LocalizableText.T("%1$s has requested I retrieve his loot from the haunted cave %2$s.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the name of the quest location the player needs to retrieve the item from.\n"), this.npcNameText, this.caveLocationNameText);
        quest.currentStage = new HauntedCaveStage1(service, quest, descriptionText, dateStarted, this);
        quest.showCompleted = true;
        // questStarted records on the offer that it has produced a quest; like the other fields,
        // it is kept when the offer is serialized.
        questStarted = true;

        return quest;
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService service) {
        // Each reward stack is converted to its display form, and the list is rendered as one
        // localized text; with the rewards set in the constructor, this is just the gold.
        ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();

        for(SimpleItemStack item : rewardItems) {
            displayStack.add(item.getDisplay());
        }

        return SimpleStack.createListText(displayStack);
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service) {
        return LocalizableText.T("Unlimited");
    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException  {
        // default deserialization
        s.defaultReadObject();
        // If the stream holds no LocalizableText values, these fields come back null and are
        // rebuilt from the plain string fields.
        if(this.npcNameText == null) {
            this.npcNameText = LocalizableText.getCompatible(npcName);
        }
        if(this.caveLocationNameText == null) {
            this.caveLocationNameText = LocalizableText.getCompatible(caveLocationName);
        }
    }
}
