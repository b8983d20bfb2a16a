/*
 * Builds a restock-mission offer from the NPC that gives it. The constructor picks a day count,
 * asks for items from the NPC's shop role, derives the gold reward from those items and fixes the
 * wisdom and reputation values. It then hides the requested items in the first shop that shares
 * the NPC's shop key and composes the title and a randomly chosen description. On acceptance,
 * createQuest builds the quest with its single stage, which is timed from the current world tick.
 * Deserialization refills the localized NPC name when it is absent.
 */
package modules.quests.dynamic.restockmission;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.randInt;
import static dalrovel.Utils.randomItem;
import static dalrovel.Utils.roundFive;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.items.SelectableItems;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.dynamic.restockmission.stages.RestockMissionQuestStage1;

public class RestockMissionQuestOffer extends QuestOffer
{
    private static final long serialVersionUID = -4652101926032786373L;
    /**
     * The plain name is kept so that readObject can rebuild npcNameText from it.
     */
    private final String npcName;
    private final int days;

    public final int townEntityId;
    public ArrayList<SimpleItemStack> items;
    public ArrayList<SimpleItemStack> rewardItems;
    private LocalizableText npcNameText;

    public RestockMissionQuestOffer(
            String key,
            int townEntityId,
            int startingZoneId,
            int startLocationEntityId,
            LocalizableText locationNameText,
            Entity npcEntity)
    {
        super(
                key,
                startingZoneId,
                startLocationEntityId,
                locationNameText,
                npcEntity.Id,
                true
        );

        this.townEntityId = townEntityId;

        // The NPC's source role selects which item table setItems uses.
        NpcType role = npcEntity.npcComponent.source;

        days = randInt(5, 12);

        // setItems must run before setReward, because the gold reward is computed from the chosen
        // item stacks.
        setItems(role);

        setReward();

        wisdomReward = 50;

        // With a wisdom reward of 50, the reputation reward is round(50 / 12) = round(4.17) = 4.
        reputationReward = (int) Math.round((double) wisdomReward / 12);

        // The offer's dialog is keyed to npcEntityId, which the superclass call above set from
        // npcEntity.Id.
        dialogueExtenders.add(new RestockMissionQuestOfferDialog(this, npcEntityId));

        LocalizableText itemListText = SimpleItemStack.createListText(items);

        npcName = npcEntity.npcComponent.getFullName();
        npcNameText = npcEntity.npcComponent.getFullNameText();

        // Hide items part
        List<String> hideItems = items.stream().map(x -> x.item.key).collect(Collectors.toList());

        // Find the matching shop and hide the items from it.
        Entity matchingShop = EntityManager.instance.getEntities().stream()
                .filter(x -> x.shopComponent != null)
                .filter(x -> x.shopComponent.shopKey.equals(npcEntity.npcComponent.shopKey))
                .findFirst()
                .orElse(null);

        // If no shop matches, nothing is hidden and the offer is still built.
        if (matchingShop != null) {
            // Clearing the list first means the shop's hidden list ends up holding only this
            // offer's item keys, and any earlier hidden entries are dropped.
            matchingShop.shopComponent.inventory.hideItems.clear();
            matchingShop.shopComponent.inventory.hideItems.addAll(hideItems);
        }

        String title = M("Restock Mission");

        this.title = title;
        this.titleText = T(title);

        // One of the two descriptions is picked at random for each offer, and both take the NPC
        // name as %1$s and the item list as %2$s.
        String descriptionFormat = randomItem(
                M("%1$s is running low on supplies and will pay a premium if you can gather %2$s."),
                M("%1$s is offering a sizeable reward to anyone who can bring him %2$s.")
        );

        LocalizableText descriptionText = T(
            descriptionFormat,
                __description__("%1$s is the name of the quest giver NPC.\n\n" +
                                "%2$s is the text of the required items, e.g. \"9 wood\".\n"
                ),
                npcNameText,
                itemListText
        );

        this.description = descriptionText.rootText();
        this.descriptionText = descriptionText;
    }

    @Override
    public Quest createQuest(GameContextService worldContext)
    {
        var questDefinition = getQuestDefinition();

        // The new quest takes the definition's key and keeps a reference to this offer, so the
        // stage and its dialogs can read the items, rewards and NPC from it.
        final var quest = new Quest(questDefinition.key, this);

        quest.title = this.title;
        quest.titleText = this.titleText;
        LocalizableText itemListText = SimpleItemStack.createListText(items);

        long time = worldContext.worldTime.getTimeInTicks();

        // The journal description is chosen at random again here, apart from the offer's
        // description, and is told from the player's point of view.
        String descriptionFormat = randomItem(
                M("%1$s is running low on supplies and has requested I bring him %2$s."),
                M("I've agreed to gather %2$s and give them to %1$s as soon as possible.")
        );

        LocalizableText descriptionText = T(
                descriptionFormat,
                __description__("%1$s is the name of the quest giver NPC.\n\n" +
                                "%2$s is the text of the required items, e.g. \"9 wood\".\n"
                ),
                npcNameText,
                itemListText
        );

        // The stage is timed from the current world tick, and the day count picked in the
        // constructor sets its length.
        quest.currentStage = new RestockMissionQuestStage1(
                quest,
                descriptionText,
                time,
                this,
                days
        );

        return quest;
    }


    private void setReward()
    {
        rewardItems = new ArrayList<>();

        // The gold is the items' reward value plus 3 for each of 7 plus the stack count. For
        // example, one stack worth 40 gives 40 + (7 + 1) * 3 = 64, which roundFive then adjusts.
        int gold = SimpleItemStack.getRewardValue(items);
        gold += (7 + items.size()) * 3;

        gold = roundFive(gold);

        rewardItems.add(new SimpleItemStack("gold", gold));
    }

    private void setItems(NpcType role)
    {
        items = new ArrayList<>();

        // The local SelectableItems named items hides the field, so the result has to go through
        // this.items.
        if (role.equals(NpcType.Apothecary)) {
            var items = new SelectableItems();
            items.add("nerine",          5,8);
            items.add("feverfew",        5,8);
            items.add("aloe_vera",       5,8);
            items.add("lillyweed",       5,8);
            items.add("stipticus",       5,8);
            items.add("stinkhorn",       5,8);
            items.add("indigo_milkcap",  8,12);
            items.add("collared_earthstar", 7,12);

            // One random entry from the role's table is handed to stackItems together with this
            // offer's item list.
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Archery)) {
            var items = new SelectableItems();
            items.add("wood",        6,10);
            items.add("feather",     8,12);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Bakery)) {
            var items = new SelectableItems();
            items.add("oil",    6,8);
            items.add("yeast",  6,8);
            items.add("flour",  6,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.BlacksmithArmourer)) {
            var items = new SelectableItems();
            items.add("scrap_metal", 5,8);
            items.add("leather",     5,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.BlacksmithBlades)) {
            var items = new SelectableItems();
            items.add("scrap_metal", 5,8);
            items.add("leather",     5,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.BlacksmithBludgeons)) {
            var items = new SelectableItems();
            items.add("scrap_metal", 5,8);
            items.add("leather",     5,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Blacksmith)) {
            var items = new SelectableItems();
            items.add("scrap_metal", 5,8);
            items.add("leather",     5,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Book)) {
            var items = new SelectableItems();
            items.add("parchment",          4,6);
            items.add("quill_and_inkpot",   2,4);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Botany)) {
            var items = new SelectableItems();
            items.add("nerine",               4,10);
            items.add("feverfew",             4,10);
            items.add("aloe_vera",            4,10);
            items.add("lillyweed",            4,10);
            items.add("stipticus",            4,10);
            items.add("stinkhorn",            4,10);
            items.add("indigo_milkcap",       4,10);
            items.add("collared_earthstar",   4,10);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Butcher)) {
            var items = new SelectableItems();
            items.add("raw_meat", 6,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Clothing)) {
            var items = new SelectableItems();
            items.add("cloth",      5,8);
            items.add("spidersilk", 3,5);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Grocer)) {
            var items = new SelectableItems();
            items.add("apple",  5,8);
            items.add("carrot", 5,8);
            items.add("tomato", 5,8);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Medicine)) {
            var items = new SelectableItems();
            items.add("splint",       4,7);
            items.add("antidote",     4,7);
            items.add("bandage",      4,7);
            stackItems(this.items, items.getRandom());
        }
        else if (role.equals(NpcType.Potion)) {
            var items = new SelectableItems();
            items.add("recovery_serum",    2,4);
            items.add("blink_potion",      2,4);
            items.add("draught_of_haste",  2,4);
            stackItems(this.items, items.getRandom());
        }
        else {
            var items = new SelectableItems();
            items.add("lump_of_coal", 1,1);
            stackItems(this.items, items.getRandom());
        }
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService s)
    {
        // Each reward stack is turned into its display form before the list text is built, so the
        // reward shows as text such as a gold amount.
        var displayStack = new ArrayList<SimpleStack>();

        for (var item : rewardItems)
            displayStack.add(item.getDisplay());

        return SimpleStack.createListText(displayStack);
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService s)
    {
        // Shows the day count picked in the constructor, for example "7 days".
        return T("%1$s days", days);
    }

    // Called when a saved object is deserialized.
    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
        // Read the other non-static and non-transient objects.
        inputStream.defaultReadObject();

        // A deserialized object that has no npcNameText gets one rebuilt from the plain npcName.
        if (npcNameText == null)
            npcNameText = LocalizableText.getCompatible(npcName);
    }
}
