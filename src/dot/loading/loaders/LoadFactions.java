/*
 * Fills the shared FactionBank with sixteen factions, ids 0 to 15, in one fixed sequence of
 * blocks. Each block builds a new Faction and gives it a translated name, a LocalizableText made
 * from that name, and a lookup key. It also sets a colour, a copy of that colour with alpha 50,
 * and flags for spreading, tile influence and wealth, then stores the faction under its id. Town
 * factions also get guard, adventurer, shop, dungeon, governor and reputation keys. Raiding
 * factions get army monster keys, an army encounter and FactionHabitat placements. Only the
 * stormbringers key is exposed as a public constant.
 */
package dot.loading.loaders;

import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.habitats.FactionHabitat;
import dot.deployment.localization.JavaScanner;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.loading.Loadable;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Loader for factions.
 */
public class LoadFactions implements Loadable {

    /**
     * Key given to faction 15 at the end of start, public and static so other classes can read it.
     */
    public static final String STORMBRINGERS_KEY = "stormbringers";

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading factions");
    }

    /**
     * The three locals are reused by every block, so each block must set both name and nameText
     * before storing. Fields a block never sets, such as hasWealth on faction 4, keep whatever
     * Faction sets by default.
     */
    @Override
    public void start(LoadingContext context) {

        Faction faction;
        String name;
        LocalizableText nameText;

        // Faction 0 is the only one here with canSpread set to true.
        faction = new Faction(0);
        name = JavaScanner.M("Empty");
        // The LocalizableText is built from the already translated string, not from a raw key.
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "empty";
        // Color(int) reads the value as 0xRRGGBB, so 65502 (0x00FFDE) on faction 1 gives red 0,
        // green 255 and blue 222.
        faction.color = new Color(12895428);
        // Keeps the same RGB as color but with alpha 50 of 255, about 20% opaque; every faction
        // builds it this way.
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = true;
        faction.hasTileInfluence = true;
        // A null fort means no fort key; only factions 2 and 3 set a fort string and a fortIcon.
        faction.fort = null;
        faction.hasWealth = false;

        FactionBank.instance.put(faction.id, faction);

        // The first town faction sets guard captain, guard types, armoury, capital dungeon, shop
        // overrides, adventurers, reputation zone and governor keys; faction 7 and faction 8
        // follow the same pattern with their own keys.
        faction = new Faction(1);
        name = JavaScanner.M("Verdant Guard");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "city";
        faction.color = new Color(65502);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_greenhaven_army";
        // Army composition comes from a named encounter; faction 3 instead passes an Encounter
        // object that builds its spawn at call time.
        faction.setArmyCompositionEncounterKey("greenhaven_army_1");
        faction.townGuardCaptainType = "town_guard_captain";
        // Each faction gets its own new list, so adding guard types to one faction never changes
        // another.
        faction.townGuardsTypes = new ArrayList<>();
        faction.townGuardsTypes.add("greenhaven_militia");
        faction.townGuardsTypes.add("greenhaven_archer");
        faction.townGuardCaptainDialogKey = "town_guard_captain";
        faction.townGuardArmoryShopKey = "elite_guard_armory";
        faction.capitalDungeonKey = "city_greenhaven_dungeon";
        faction.capitalGuardArmoryShopKey = "capital_guard_armory";
        // factionShopKeys maps a shared shop key to this faction's own variant. It is never
        // assigned here, so Faction must supply a non-null map before put is called.
        faction.factionShopKeys.put("blacksmith_blades_shop", "blacksmith_blades_shop_greenhaven");
        faction.factionShopKeys.put("archery_shop", "archery_shop_greenhaven");
        faction.townAdventurerTypes = new ArrayList<>();
        faction.townAdventurerTypes.add("adventurer");
        // The same reputation zone is used by factions 1, 7 and 8.
        faction.reputationZoneKey = "reputation_humans";
        faction.governorDialogKey = "governor";
        faction.governorTypeKey = "governor_greenhaven";

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(2);
        name = JavaScanner.M("Bandits");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "bandit";
        faction.canSpread = false;
        faction.hasTileInfluence = false;
        faction.color = new Color(13374464);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        // Bandits set both a fort key and its overworld icon key, as the gremlins do.
        faction.fort = "bandit_fort";
        faction.fortIcon = "overworld_fort_red";
        faction.armyMonsterKey = "overworld_bandit_army";
        faction.setArmyCompositionEncounterKey("bandit_army_1");

        // Add bandit structure
        FactionHabitat factionStructure = new FactionHabitat();
        factionStructure.influenceWeight = 10;
        factionStructure.placementLocationKey = "bandit_huts";
        faction.factionHabitats.add(factionStructure);

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(3);
        name = JavaScanner.M("Gremlins");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "gremlin";
        faction.canSpread = false;
        faction.hasTileInfluence = false;
        faction.color = new Color(13406720);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.fort = "gremlin_fort";
        faction.fortIcon = "overworld_fort_yellow";
        faction.armyMonsterKey = "overworld_gremlin_army";
        // An anonymous Encounter whose generateSpawn fetches the gremlin_army_1 encounter from
        // EncounterBank on each call and builds a fresh spawn list from it.
        Encounter dynamicEncounter = new Encounter() {
            @Override
            public ArrayList<Monster> generateSpawn() {
                // Looked up at spawn time, not at load time, so the encounter only needs to be in
                // EncounterBank when a spawn is generated.
                Encounter encounter = EncounterBank.instance.get("gremlin_army_1");

                ArrayList<Monster> subArmy = encounter.generateSpawn();

                // Adds one gremlin_sergeant on top of large armies: a spawn of 8 monsters becomes
                // 9, while a spawn of 7 stays at 7.
                if (subArmy.size() >= 8) {
                    subArmy.add(MonsterBank.instance.get("gremlin_sergeant"));
                }

                return subArmy;
            }
        };
        faction.setArmyCompositionDynamicEncounter(dynamicEncounter);
        // The gremlins are the only faction here that sets armyWealthCost.
        faction.armyWealthCost = 10;

        // Add gremlin structure
        factionStructure = new FactionHabitat();
        factionStructure.influenceWeight = 10;
        factionStructure.placementLocationKey = "gremlin_huts";
        faction.factionHabitats.add(factionStructure);

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(4);
        // The wizard faction gets a name, key and colour but no army, fort, habitat or town keys.
        name = JavaScanner.M("Wizard");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "wizard";
        faction.canSpread = false;
        faction.hasTileInfluence = false;
        faction.color = new Color(13374668);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.fort = null;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(5);
        // Leafborn has tile influence but no wealth and no army or town keys.
        name = JavaScanner.M("Leafborn");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "leafborn";
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.color = new Color(6999060);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.fort = null;
        faction.hasWealth = false;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(6);
        // Blackwood Marauders have no tile influence and no wealth. Their camp habitat is added to
        // this same Faction object after the put call.
        name = JavaScanner.M("Blackwood Marauders");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "blackwood_marauders";
        faction.canSpread = false;
        faction.hasTileInfluence = false;
        faction.color = new Color(7039568);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.fort = null;
        faction.hasWealth = false;

        FactionBank.instance.put(faction.id, faction);

        // Add marauder structure
        factionStructure = new FactionHabitat();
        factionStructure.influenceWeight = 10;
        factionStructure.placementLocationKey = "blackwood_marauders_camp";
        faction.factionHabitats.add(factionStructure);


        // Stonewardens follow the town pattern with one shop override and their own captain dialog
        // and governor keys.
        faction = new Faction(7);
        name = JavaScanner.M("Stonewardens");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "stonewardens";
        faction.color = new Color(13377280);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_stonewardens_army";
        // The army encounter key follows the same key_army_1 naming used by the other raiding
        // factions.
        faction.setArmyCompositionEncounterKey("stonewardens_army_1");
        faction.townGuardCaptainType = "town_guard_captain_stonewardens";
        faction.townGuardsTypes = new ArrayList<>();
        faction.townGuardsTypes.add("stonewardens_militia");
        faction.townGuardsTypes.add("stonewardens_arbalest");
        faction.townGuardArmoryShopKey = "elite_guard_stonewardens";
        faction.capitalDungeonKey = "city_stonewardens_dungeon";
        faction.capitalGuardArmoryShopKey = "capital_guard_stonewardens";
        faction.factionShopKeys.put("bludgeons_shop", "bludgeons_shop_stonewardens");
        faction.townGuardCaptainDialogKey = "stonewarden_town_guard_captain";
        faction.townAdventurerTypes = new ArrayList<>();
        faction.townAdventurerTypes.add("stonewardens_adventurer");
        faction.reputationZoneKey = "reputation_humans";
        faction.governorDialogKey = "stonewarden_governor";
        faction.governorTypeKey = "governor_stonewardens";

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(8);
        // Aridax overrides three shops: blades, bludgeons and archery.
        name = JavaScanner.M("Aridax");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "aridax";
        faction.color = new Color(16754180);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_aridax_army";
        faction.setArmyCompositionEncounterKey("aridax_army_1");
        faction.townGuardCaptainType = "town_guard_captain_aridax";
        faction.townGuardsTypes = new ArrayList<>();
        faction.townGuardsTypes.add("aridax_sunblade");
        faction.townGuardsTypes.add("aridax_warrior");
        faction.townAdventurerTypes = new ArrayList<>();
        faction.townAdventurerTypes.add("aridax_adventurer");
        faction.townGuardCaptainDialogKey = "aridax_town_guard_captain";
        faction.townGuardArmoryShopKey = "elite_guard_aridax";
        faction.capitalDungeonKey = "city_aridax_dungeon";
        faction.capitalGuardArmoryShopKey = "capital_guard_aridax";
        faction.factionShopKeys.put("blacksmith_blades_shop", "blacksmith_blades_shop_aridax");
        faction.factionShopKeys.put("bludgeons_shop", "bludgeons_shop_aridax");
        faction.factionShopKeys.put("archery_shop", "archery_shop_aridax");
        faction.reputationZoneKey = "reputation_humans";
        faction.governorDialogKey = "aridax_governor";
        faction.governorTypeKey = "governor_aridax";

        FactionBank.instance.put(faction.id, faction);

        // Eclipsed get an army and tile influence but hasWealth false.
        faction = new Faction(9);
        name = JavaScanner.M("Eclipsed");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "eclipsed";
        faction.color = new Color(154508);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_eclipsed_army";
        faction.setArmyCompositionEncounterKey("eclipsed_army_1");
        faction.hasWealth = false;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(10);
        name = JavaScanner.M("Mirebrood Clan");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        // This key is written with a capital letter, unlike the other faction keys, so any lookup
        // must use the same case.
        faction.key = "Mirebrood";
        faction.color = new Color(7353089);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_mirebrood_army";
        faction.setArmyCompositionEncounterKey("mirebrood_army_1");
        faction.hasWealth = false;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(11);
        // Factions 11 to 13 spawn freely and gain wealth each turn, at rates of 1, 1.2 and 1.1.
        name = JavaScanner.M("Eagle Clan");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "eagle_clan";
        faction.color = new Color(11994678);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_eagle_clan_army";
        faction.setArmyCompositionEncounterKey("eagle_clan_army_1");
        faction.hasWealth = true;
        faction.freeSpawn = true;
        faction.freeTurnWealth = 1;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(12);
        name = JavaScanner.M("Cragwolf Outlaws");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "cragwolf_outlaws";
        // Factions 11, 12 and 13 all use the same colour value, so the colour alone cannot tell
        // them apart.
        faction.color = new Color(11994678);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_cragwolf_outlaws_army";
        faction.setArmyCompositionEncounterKey("cragwolf_outlaws_army_1");
        faction.hasWealth = true;
        faction.freeSpawn = true;
        faction.freeTurnWealth = 1.2f;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(13);
        name = JavaScanner.M("Barren Outcasts");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "barren_outcasts";
        faction.color = new Color(11994678);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = true;
        faction.fort = null;
        faction.armyMonsterKey = "overworld_barren_outcasts_army";
        faction.setArmyCompositionEncounterKey("barren_outcasts_army_1");
        faction.hasWealth = true;
        faction.freeSpawn = true;
        faction.freeTurnWealth = 1.1f;

        FactionBank.instance.put(faction.id, faction);

        faction = new Faction(14);
        // The Red Brood are hidden, have their own reputation zone, and set no army, fort or
        // habitat.
        name = JavaScanner.M("The Red Brood");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = "blood";
        faction.color = new Color(16738408);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = false;
        faction.hasWealth = false;
        faction.freeSpawn = false;
        faction.isHidden = true;
        // Only this faction uses reputation_blood; the three town factions share
        // reputation_humans.
        faction.reputationZoneKey = "reputation_blood";

        FactionBank.instance.put(faction.id, faction);

        // The Stormbringers are hidden and use the public constant as their key.
        faction = new Faction(15);
        name = JavaScanner.M("The Stormbringers");
        nameText = LocalizableText.T(name);
        faction.name = name;
        faction.nameText = nameText;
        faction.key = STORMBRINGERS_KEY;
        faction.color = new Color(8008614);
        faction.colorTransparent = new Color(faction.color.getRed(), faction.color.getGreen(), faction.color.getBlue(),
                50);
        faction.canSpread = false;
        faction.hasTileInfluence = false;
        faction.hasWealth = false;
        faction.freeSpawn = false;
        faction.isHidden = true;

        FactionBank.instance.put(faction.id, faction);

        // Add stormbringers structure
        factionStructure = new FactionHabitat();
        factionStructure.influenceWeight = 10;
        factionStructure.placementLocationKey = "stormbringer_camp";
        faction.factionHabitats.add(factionStructure);
    }
}
