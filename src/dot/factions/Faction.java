/*
 * Describes one faction: its identity, display colours, spawn and army settings, wealth values,
 * and the keys for the shops, dialogs and guard types its towns use. Most fields are public and
 * are set from outside. The no-argument constructor fills gameplay defaults, and the id
 * constructor chains to it. The reputation zone is fetched from ReputationZoneBank on first use
 * and cached, while the army encounter prefers a dynamic encounter over one looked up by key. The
 * shop-key helpers fall back to shared standard keys when the faction has no override.
 */
package dot.factions;

import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.overworld.habitats.FactionHabitat;
import dot.data.reputation.ReputationZone;
import dot.data.reputation.ReputationZoneBank;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

public class Faction {

    public int id;

    public String name;

    public LocalizableText nameText;

    public String key;

    public Color color;

    public Color colorTransparent;

    public boolean canSpread;

    public String fort;

    public String fortIcon;

    public ArrayList<FactionHabitat> factionHabitats;

    public boolean hasTileInfluence;

    public float wealth;

    public float wealthGain;

    public int fortTimeout;

    public int locationAttackTimeout;

    public int locationAttackTimeoutReset;

    public int fortMax;

    public float turnWealthGainBonus;

    public float defendChance;

    public float patrolChance;

    public float invadeChance;

    public float freeTurnWealth;

    public int armyWealthCost;

    public boolean hasWealth;

    public String armyMonsterKey;

    public String townGuardCaptainType = "town_guard_captain";

    public ArrayList<String> townGuardsTypes = null;

    public ArrayList<String> townAdventurerTypes = null;

    public String governorDialogKey = "governor";

    public String governorTypeKey = "governor";

    public String townGuardArmoryShopKey = "elite_guard_armory";

    public String capitalDungeonKey;

    public String capitalGuardArmoryShopKey;

    /**
     * Maps a standard shop key to this faction's replacement; getTownShopKey uses keys that are
     * absent here unchanged.
     */
    public HashMap<String,String> factionShopKeys = new HashMap<>();

    public String townGuardCaptainDialogKey = "town_guard_captain";

    public boolean isHidden;


    private Encounter armyCompositionDynamicEncounter;

    private String armyCompositionEncounterKey;

    public String getTownShopKey(String standardShopKey) {
        String factionShopKey = factionShopKeys.get(standardShopKey);
        if (factionShopKey == null) return standardShopKey;
        return factionShopKey;
    }

    public String getGuardArmoryShopKey(String dungeonKey) {
        // The capital armory applies only when both capital keys are set; otherwise every dungeon,
        // the capital included, gets the town armory.
        if (capitalGuardArmoryShopKey == null || capitalDungeonKey == null)
            return townGuardArmoryShopKey;
        if (StringUtils.isEqual(dungeonKey, capitalDungeonKey))
            return capitalGuardArmoryShopKey;
        return townGuardArmoryShopKey;
    }

    public String reputationZoneKey;

    private ReputationZone _reputationZone;

    public ReputationZone getReputationZone() {
        // A null result from getSafe is not cached, so the bank is asked again on each call until
        // a zone is found.
        if (_reputationZone != null)
            return _reputationZone;
        _reputationZone = ReputationZoneBank.instance.getSafe(reputationZoneKey);
        return _reputationZone;
    }

    public Encounter getEncounter() {
        // A dynamic encounter set through setArmyCompositionDynamicEncounter overrides the
        // key-based one until it is set back to null.
        if (armyCompositionDynamicEncounter != null)
            return armyCompositionDynamicEncounter;
        return EncounterBank.instance.get(armyCompositionEncounterKey);
    }

    public Faction(){
        this.factionHabitats = new ArrayList<>();
        this.wealth = 0;
        fortMax = 8;
        turnWealthGainBonus = 0;
        defendChance = .1f;
        patrolChance = .1f;
        invadeChance = .05f;
        freeTurnWealth = 0;
        locationAttackTimeout = 0;
        locationAttackTimeoutReset = 250;
        armyWealthCost = 15;
        armyMonsterKey = null;
        hasWealth = true;
    }

    public Faction(int factionId) {
        // Runs the default constructor first so the id form also gets every default.
        this();
        this.id = factionId;
    }

    @Override
    public String toString() {
        // Falls back to the default Object text when no name is set.
        if (this.name != null) return this.name;
        return super.toString();
    }

    public boolean freeSpawn;

    public void setArmyCompositionDynamicEncounter(Encounter armyCompositionDynamicEncounter) {
        this.armyCompositionDynamicEncounter = armyCompositionDynamicEncounter;
    }

    public void setArmyCompositionEncounterKey(String armyCompositionEncounterKey) {
        this.armyCompositionEncounterKey = armyCompositionEncounterKey;
    }
}
