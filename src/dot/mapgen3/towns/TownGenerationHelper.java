/*
 * Builds the NPC roster for a settlement. A per-type generator picks NPC types, then generateNpcs
 * turns each into an NpcSlot with a gendered name, physique and entity id. The town, city and
 * hamlet generators add fixed and randomly counted types directly, then fill shop groups through
 * buildList, which uses overrideIfTooFew to favour the types placed least often. Counts live in
 * npcsPlaced and persist across calls on one instance, so successive rosters from one helper
 * balance shop types among themselves. preferredNpcCounts, filled by setDefaults or
 * setPreferredNpcAmount before generating, limits how long a type keeps being favoured.
 */
package dot.mapgen3.towns;

import dot.data.names.NpcUtil;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.rand.TakeOutSampler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TownGenerationHelper {

    /**
     * Times each type has been chosen, summed over every generateNpcs call on this instance. A
     * missing key means never seen, while overrideIfTooFew stores 0 for a type it picks on first
     * sight.
     */
    public HashMap<NpcType, Integer> npcsPlaced;
    /**
     * Target placement count per type; a missing or 0 entry is read as 3 by overrideIfTooFew.
     */
    public HashMap<NpcType, Integer> preferredNpcCounts = new HashMap<>();

    /**
     * Static, so shared by all helpers, and null until the first resetNames call, which getName
     * depends on.
     */
    private static TakeOutSampler<String> maleNameSampler = null;
    private static TakeOutSampler<String> femaleNameSampler = null;
    private static TakeOutSampler<String> unisexNameSampler = null;

    /**
     * Creates each sampler from its NpcUtil list on the first call and calls reset() on the same
     * object on later calls. generateNpcs runs this before naming anyone.
     */
    private static void resetNames() {
        if (maleNameSampler == null) {
            maleNameSampler = new TakeOutSampler<>(NpcUtil.namesMale);
        } else {
            maleNameSampler.reset();
        }
        if (femaleNameSampler == null) {
            femaleNameSampler = new TakeOutSampler<>(NpcUtil.namesFemale);
        } else {
            femaleNameSampler.reset();
        }
        if (unisexNameSampler == null) {
            unisexNameSampler = new TakeOutSampler<>(NpcUtil.namesUnisex);
        } else {
            unisexNameSampler.reset();
        }
    }

    /**
     * Picks the male or female sampler and passes the unisex one as the second argument to
     * sampleWithFallback. The samplers must already exist, so resetNames has to run first.
     */
    private static String getName(boolean isMale) {

        TakeOutSampler<String> nameSampler;
        if (isMale) nameSampler = maleNameSampler;
        else nameSampler = femaleNameSampler;

        return TakeOutSampler.sampleWithFallback(nameSampler, unisexNameSampler);
    }

    public TownGenerationHelper() {
        npcsPlaced = new HashMap<>();
    }

    /**
     * Dispatches on the town type to get the NPC types, then builds one NpcSlot per entry in list
     * order. StarterTown uses the same generator as Town. Farm has no case, so sources stays empty
     * and an empty list is returned. Generating also adds to npcsPlaced through the generators.
     */
    public ArrayList<NpcSlot> generateNpcs(TownType townType) {
        ArrayList<NpcType> sources = new ArrayList<>();

        switch (townType) {
            case StarterTown -> sources = _generateNpcsTown();
            case City -> sources = _generateNpcsCity();
            case Town -> sources = _generateNpcsTown();
            case Hamlet -> sources = _generateNpcsHamlet();
            case KeepersVillage -> sources = _generateKeepersVillage();
        }

        ArrayList<NpcSlot> npcReferences = new ArrayList<>();

        // Names are drawn only after the type list is fixed. On the very first call this also
        // creates the static samplers.
        resetNames();

        for (NpcType source : sources) {

            NpcSlot npcReference = new NpcSlot();
            // A true result is treated as male and drives both the name pool and the physique
            // below.
            boolean isMale = NpcUtil.getGenderForRole(source);
            String name = getName(isMale);

            npcReference.npcType = source;
            npcReference.entityId = Entity.getId();
            npcReference.name = name;
            npcReference.nameText = LocalizableText.T(name);

            if (isMale) {
                npcReference.physique = SpriteBodypartPhysique.HumanMale;
            } else {
                npcReference.physique = SpriteBodypartPhysique.HumanFemale;
            }

            npcReferences.add(npcReference);
        }

        return npcReferences;
    }

    /**
     * Builds the roster 1048576 times. Whenever fewer distinct names than NPCs come back, it
     * prints each name with its count, most frequent first and then alphabetical, and hits assert
     * false, which only throws with assertions enabled. Every run also grows npcsPlaced, so later
     * runs see ever larger counts.
     */
    public void testUniqueNames(TownType townType) {
        for (int i = 0; i < 1048576; i++) {
            ArrayList<NpcSlot> npcs = generateNpcs(townType);
            List<String> nameList = npcs.stream().map(npc -> npc.name).sorted().toList();

            Map<String, Long> nameCounts =
                nameList.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

            // Grouping collapses duplicates, so a roster of 12 with one name used twice yields 11
            // keys and triggers the report.
            if (nameCounts.size() < npcs.size()) {
                List<Map.Entry<String, Long>> nameCountList = nameCounts.entrySet().stream()
                                                                        .sorted(Map.Entry.<String, Long>comparingByValue()
                                                                                         .reversed()
                                                                                         .thenComparing(Map.Entry.comparingByKey()))
                                                                        .toList();
                System.out.println("names: " + nameCountList);
                assert false;
            }
        }
    }

    /**
     * Seven fixed druid roles plus a member count from Utils.randInt(4,6). It calls neither
     * markOccurrence nor buildList, so npcsPlaced is left unchanged.
     */
    private ArrayList<NpcType> _generateKeepersVillage() {
        ArrayList<NpcType> masterList = new ArrayList<>();

        // 7 fixed spots: Baker, Trader, Healer, Cleric, Staffsmith, Enchanter, Clothier
        masterList.add(NpcType.DruidBaker);
        masterList.add(NpcType.DruidTrader);
        masterList.add(NpcType.DruidHealer);
        masterList.add(NpcType.DruidCleric);
        masterList.add(NpcType.DruidStaffsmith);
        masterList.add(NpcType.DruidEnchanter);
        masterList.add(NpcType.DruidClothier);

        // Generic members
        int members = Utils.randInt(4,6);
        for (int x = 0; x < members; x++) {
            masterList.add(NpcType.DruidMember);
        }

        return masterList;
    }

    /**
     * Smallest roster: one Variety NPC, a few guards and civilians, and on a successful 0.6 roll
     * an innkeeper with adventurers. Three shop groups follow, the first always adding one type
     * and the other two adding zero or one.
     */
    private ArrayList<NpcType> _generateNpcsHamlet() {
        ArrayList<NpcType> directAdd = new ArrayList<>();

        directAdd.add(NpcType.Variety);

        int guards = Utils.randInt(1, 3);
        for(int x = 0; x < guards;x++) directAdd.add(NpcType.Guard);

        int civilians = Utils.randInt(1, 2);
        for(int x = 0; x < civilians;x++) directAdd.add(NpcType.Civilian);

        //. With inn, 60% chance.
        {
            if (Utils.roll(0.6)) {
                directAdd.add(NpcType.Innkeeper);

                int adventurers = Utils.randInt(1, 2);
                // A second roll at 0.4 replaces the first adventurer count with one drawn from
                // randInt(2,3).
                if (Utils.roll(0.4)) {
                    adventurers = Utils.randInt(2,3);
                }
                for(int x = 0; x < adventurers;x++) directAdd.add(NpcType.Adventurer);
            }
        }

        // Count all directly added npcs
        for (NpcType direct : directAdd) {
            // Direct additions are counted before any shop group runs, so overrideIfTooFew already
            // sees them when buildList is called.
            markOccurrence(direct);
        }
        ArrayList<NpcType> masterList = new ArrayList<>(); // All npcs
        masterList.addAll(directAdd);

        //. First shop group (3 options, pick 1).
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Grocer);
            sources.add(NpcType.Bakery);
            sources.add(NpcType.Butcher);

            // Shuffling first lets ties between equally placed types fall out at random, since
            // overrideIfTooFew keeps the first lowest it meets.
            Utils.shuffle(sources);

            int count = 1;

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Second shop slot group (4 options, pick 0-1).
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.BlacksmithArmourer);
            sources.add(NpcType.BlacksmithBlades);
            sources.add(NpcType.BlacksmithBludgeons);
            sources.add(NpcType.Archery);

            Utils.shuffle(sources);

            // A count of 0 makes buildList return an empty list without touching npcsPlaced.
            int count = Utils.randInt(0,1);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }


        //. Third shop slot group (10 options, pick 0-1).
        {
            // This group repeats the four types of the second group, so one hamlet can list the
            // same shop type twice.
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Potion);
            sources.add(NpcType.Book);
            sources.add(NpcType.Clothing);
            sources.add(NpcType.Botany);
            sources.add(NpcType.Medicine);
            sources.add(NpcType.Apothecary);
            sources.add(NpcType.Archery);
            sources.add(NpcType.BlacksmithArmourer);
            sources.add(NpcType.BlacksmithBlades);
            sources.add(NpcType.BlacksmithBludgeons);

            Utils.shuffle(sources);

            // 0-1
            int count = Utils.randInt(0,1);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        return masterList;
    }

    /**
     * Also used for StarterTown. Governor, guard captain, innkeeper and General are always added,
     * plus either Blacksmith or Marketplace depending on a 0.6 roll, and randomly sized guard,
     * civilian and adventurer groups.
     */
    private ArrayList<NpcType> _generateNpcsTown() {
        ArrayList<NpcType> directAdd = new ArrayList<>();

        directAdd.add(NpcType.Governor);
        directAdd.add(NpcType.GuardCaptain);
        directAdd.add(NpcType.Innkeeper);

        int guards = Utils.randInt(4, 6);
        for(int x = 0; x < guards;x++) directAdd.add(NpcType.Guard);

        int civilians = Utils.randInt(4, 6);
        for(int x = 0; x < civilians;x++) directAdd.add(NpcType.Civilian);

        int adventurers = Utils.randInt(2, 4);
        for(int x = 0; x < adventurers;x++) directAdd.add(NpcType.Adventurer);


        directAdd.add(NpcType.General);
        // Blacksmith is by default included, but sometimes there's a general marketplace here.
        {
            if (Utils.roll(0.6)) {
                directAdd.add(NpcType.Blacksmith);
            } else {
                directAdd.add(NpcType.Marketplace);
            }
        }

        // Count all directly added npcs
        for (NpcType direct : directAdd) {
            markOccurrence(direct);
        }
        ArrayList<NpcType> masterList = new ArrayList<>(); // All npcs
        masterList.addAll(directAdd);

        //. First shop group (3 options, 1-2).
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Grocer);
            sources.add(NpcType.Bakery);
            sources.add(NpcType.Butcher);

            Utils.shuffle(sources);

            int count = Utils.randInt(1,2);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Second shop slot group (4 options, 1).
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.BlacksmithArmourer);
            sources.add(NpcType.BlacksmithBlades);
            sources.add(NpcType.BlacksmithBludgeons);
            sources.add(NpcType.Archery);

            Utils.shuffle(sources);

            int count = 1;

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Third shop slot group (1 option, 20% chance)
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Fightmaster);

            // Fightmaster is the only candidate, so no shuffle is needed. With count 1, buildList
            // takes it through overrideIfTooFew, or, once it is past its preferred amount of 3,
            // leaves the choice to Utils.randomItems on the one-element list.
            int count = (Utils.roll(0.2) ? 1 : 0);

            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Fourth shop slot group (6 options, 1-2)
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Potion);
            sources.add(NpcType.Book);
            sources.add(NpcType.Clothing);
            sources.add(NpcType.Botany);
            sources.add(NpcType.Medicine);
            sources.add(NpcType.Apothecary);

            Utils.shuffle(sources);

            // Range of 1-2.
            int count = Utils.randInt(1,2);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        return masterList;
    }

    /**
     * Largest roster: the same fixed leaders and General as a town, with more guards and
     * civilians. Blacksmith is always added, with Marketplace too on a 0.8 roll. Shop picks are
     * larger and include a Fightmaster every time.
     */
    private ArrayList<NpcType> _generateNpcsCity() {
        ArrayList<NpcType> directAdd = new ArrayList<>();

        directAdd.add(NpcType.Governor);
        directAdd.add(NpcType.GuardCaptain);
        directAdd.add(NpcType.Innkeeper);

        int guards = Utils.randInt(8, 12);
        for(int x = 0; x < guards;x++) directAdd.add(NpcType.Guard);

        int civilians = Utils.randInt(6, 12);
        for(int x = 0; x < civilians;x++) directAdd.add(NpcType.Civilian);

        int adventurers = Utils.randInt(2, 4);
        for(int x = 0; x < adventurers;x++) directAdd.add(NpcType.Adventurer);


        directAdd.add(NpcType.General);
        // Blacksmith is by default included; 80% chance there's a general marketplace here too.
        {
            if (Utils.roll(0.8)) {
                directAdd.add(NpcType.Blacksmith);
                directAdd.add(NpcType.Marketplace);
            } else {
                directAdd.add(NpcType.Blacksmith);
            }
        }

        // Count all directly added npcs
        for (NpcType direct : directAdd) {
            markOccurrence(direct);
        }
        ArrayList<NpcType> masterList = new ArrayList<>(); // All npcs
        masterList.addAll(directAdd);

        //. First shop group (3 options, 2-3).
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Grocer);
            sources.add(NpcType.Bakery);
            sources.add(NpcType.Butcher);

            Utils.shuffle(sources);

            // With 3 candidates and a count of 3, overrideIfTooFew can take one and randomItems is
            // then asked for 2 of the 2 left.
            int count = Utils.randInt(2,3);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Second shop slot group (4 options, 2-3).
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.BlacksmithArmourer);
            sources.add(NpcType.BlacksmithBlades);
            sources.add(NpcType.BlacksmithBludgeons);
            sources.add(NpcType.Archery);

            // Get two to three
            Utils.shuffle(sources);

            int count = Utils.randInt(2,3);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Third shop slot group (1 option, 100% chance)
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Fightmaster);

            int count = 1;

            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        //. Fourth shop slot group (6 options, 3-4)
        {
            ArrayList<NpcType> sources = new ArrayList<>(); // All candidate spots
            sources.add(NpcType.Potion);
            sources.add(NpcType.Book);
            sources.add(NpcType.Clothing);
            sources.add(NpcType.Botany);
            sources.add(NpcType.Medicine);
            sources.add(NpcType.Apothecary);

            Utils.shuffle(sources);

            int count = Utils.randInt(3,4);

            // Build a pool
            ArrayList<NpcType> selected = buildList(sources, count);
            masterList.addAll(selected);
        }

        return masterList;
    }



    // The templates should contain more options than is used,
    // so we can mutate the list.
    private ArrayList<NpcType> buildList(ArrayList<NpcType> npcTypes, int amountToAdd) {
        // Returns up to amountToAdd types from npcTypes. When overrideIfTooFew returns a type,
        // that one comes first and is removed from the caller's list, and Utils.randomItems
        // chooses the rest from what is left. Each caller builds a fresh list per group, so that
        // removal stays local. Every returned type is counted once in npcsPlaced.
        ArrayList<NpcType> list = new ArrayList<>();

        // Never add 0.
        if (amountToAdd <= 0) return list;

        // Example with shuffled order Grocer, Butcher, Bakery and counts Grocer 1, Bakery 3,
        // Butcher unseen. Grocer becomes the provisional lowest, then Butcher is returned at once
        // as unseen, stored at 0, removed here and later marked up to 1.
        NpcType first = overrideIfTooFew(npcTypes);
        if(first != null) {
            // Removing it keeps randomItems from choosing the same type again in this group.
            amountToAdd--;
            npcTypes.remove(first);
            list.add(first);
        }

        // Fill the rest at random
        ArrayList<NpcType> remaining = Utils.randomItems(npcTypes, amountToAdd);
        list.addAll(remaining);

        for(NpcType source : list) {
            // Counting after selection means both the override pick and the random picks raise
            // their totals.
            markOccurrence(source);
        }

        return list;
    }

    /**
     * Increments the stored count, treating a missing key as 0. A type stored at 0 by
     * overrideIfTooFew becomes 1 here.
     */
    private void markOccurrence(NpcType npcType) {
        Integer count = npcsPlaced.get(npcType);
        if (count == null) count = 0;
        count++;
        npcsPlaced.put(npcType, count);
    }

    public void setPreferredNpcAmount(NpcType type, int count) {
        preferredNpcCounts.put(type, count);
    }

    /**
     * Overwrites the count outright instead of adding to it.
     */
    public void setNpcsPlaced(NpcType type, int count) {
        npcsPlaced.put(type, count);
    }

    // Picks a type never placed before, otherwise the least placed type that hasn't passed its preferred amount.
    private NpcType overrideIfTooFew(ArrayList<NpcType> npcTypes) {
        // Scans in list order. A type absent from npcsPlaced wins immediately; otherwise the
        // lowest count among eligible types wins. Returns null when the list is empty or every
        // type is past its preferred amount.
        NpcType lowest = null;
        int lowestInt = Integer.MAX_VALUE;

        for(NpcType npcType : npcTypes) {
            // Where does it stand, in comparison to the others?
            Integer count = npcsPlaced.get(npcType);

            // First occurrence; allow it.
            if (count == null) {
                // Storing 0 makes the scan itself mark the type as seen, before buildList raises
                // it to 1.
                npcsPlaced.put(npcType, 0);
                return npcType;
            }

            // Did we hit our goal of amount placed?
            // IF we have a goal, try to fill it...
            Integer preferredAmount = preferredNpcCounts.getOrDefault(npcType, 0);
            // Otherwise, assume a three of each...
            if (preferredAmount == 0) preferredAmount = 3;
            // Skip types already past their preferred amount.
            if (count > preferredAmount) continue;

            // Did we beat the old one?
            if (count < lowestInt) {
                // Strict less-than keeps the earlier type on ties. A type at exactly its preferred
                // amount is still eligible, so Potion at 2 with preferred 2 can be chosen and rise
                // to 3.
                lowestInt = count;
                lowest = npcType;
            }
        }

        return lowest;
    }

    /**
     * Sets preferred totals for shop and service types. Types left out, such as Fightmaster, fall
     * back to 3 in overrideIfTooFew. Call this before generateNpcs for the values to apply.
     */
    public void setDefaults() {
        setPreferredNpcAmount(NpcType.Apothecary, 2);
        setPreferredNpcAmount(NpcType.Botany, 3);
        setPreferredNpcAmount(NpcType.Potion, 2);
        setPreferredNpcAmount(NpcType.Medicine, 3);
        setPreferredNpcAmount(NpcType.Blacksmith, 2);
        setPreferredNpcAmount(NpcType.BlacksmithArmourer, 2);
        setPreferredNpcAmount(NpcType.BlacksmithBlades, 2);
        setPreferredNpcAmount(NpcType.BlacksmithBludgeons, 2);
        setPreferredNpcAmount(NpcType.Archery, 2);
        setPreferredNpcAmount(NpcType.Clothing, 2);

        setPreferredNpcAmount(NpcType.Marketplace, 2);

        setPreferredNpcAmount(NpcType.Bakery, 3);
        setPreferredNpcAmount(NpcType.Butcher, 3);
        setPreferredNpcAmount(NpcType.Grocer, 3);

        setPreferredNpcAmount(NpcType.Book, 2);

        setPreferredNpcAmount(NpcType.General, 3);
        setPreferredNpcAmount(NpcType.Innkeeper, 3);

        setPreferredNpcAmount(NpcType.Variety, 3);
    }

}
