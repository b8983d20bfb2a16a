/*
 * Holds the saved state of one overworld location: its owner entity, type, prosperity and faction
 * values, generated floor zones, placements, NPC slots and attack flags. The dungeon is not
 * serialized directly. writeObject stores its key, and readObject looks the dungeon up again,
 * takes factionId from it and repairs older data. reset drops the generated zones so they can be
 * created again, and setMapSeed stores a seed, drawing a random one when given zero.
 */
package dot.data.overworld;

import dot.GameContextService;
import dot.Logger;
import dot.data.dates.WorldTime;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.map.ZoneCache;
import dot.data.overworld.habitats.PlacedFactionHabitat;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.loading.loaders.worldmap.IHasPosition;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dot.services.npcslot.NpcSlotRequestedAction;
import dot.services.prosperity.ProsperityTier;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class OverworldLocation implements Serializable, IHasPosition {
    private static final long serialVersionUID = 8358985956243294215L;

    public String name;
    public OverworldLocationType type;
    /**
     * Transient: writeObject saves it as its key, and readObject restores it from DungeonBank.
     */
    public transient Dungeon dungeon;
    public byte goalProsperity = -1;
    public byte baseProsperity = -1;
    public byte currentProsperity = -1;
    public ProsperityTier currentProsperityTier = ProsperityTier.None;
    public float prosperityUpdateChance = 1.0f;
    public int factionId;
    public int starterFloorZoneId;
    public byte flagId = -1;
    public int flagEntityId = -1;
    public ArrayList<Integer> floorZoneIds;
    public ArrayList<RoomDecorator> questRooms;
    public ArrayList<MapgenEvent> mapgenEvents;
    public ArrayList<LocationPlacementReference> removeablePlacements;
    public ArrayList<SimpleLocationPlacement> simplePlacements;
    public ArrayList<PlacedFactionHabitat> factionHabitats;

    public ArrayList<NpcSlot> npcReferences;
    public boolean isWilderness;
    public Entity owner;
    public int questCount;
    public long lastVisitedTime;
    public String selectedImageKey;
    public ArrayList<ICommand> oneTimeOnEntry;
    /**
     * Transient and not restored by readObject, so it is null after a save is loaded.
     */
    public transient ArrayList<ICommand> oneTimeOnEntryNoSave;
    public boolean isDefeated;
    public boolean isValidAttackTarget;
    public boolean isAttackable;
    public boolean isUnderAttack;

    @Deprecated // should no longer be used
    public Random mapRNGState;
    public long mapSeed;

    public LocalizableText nameText;
    public boolean hideName;

    /**
     * A null owner is only logged, but getPosition needs owner to be set. removeablePlacements,
     * factionHabitats and oneTimeOnEntry are not created here and stay null until assigned.
     */
    public OverworldLocation(Entity owner, OverworldLocationType type) {
        if (owner == null) {
            Logger.warning("Null owner");
        }
        this.type = type;
        this.owner = owner;
        this.floorZoneIds = new ArrayList<>();
        this.mapgenEvents = new ArrayList<>();
        this.simplePlacements = new ArrayList<>();
        this.npcReferences = new ArrayList<>();
        this.questRooms = new ArrayList<>();
        this.starterFloorZoneId = -1;
        this.lastVisitedTime = -1L;
        this.selectedImageKey = null;
        this.isDefeated = false;
        this.isAttackable = false;
        this.isValidAttackTarget = false;
        this.factionId = -1;
        this.hideName = false;
    }

    /**
     * Uses the dungeon key as the prefix in preference to the type; with no dungeon, type Dungeon
     * and name "Keep", it prints "Dungeon Keep".
     */
    public String toString() {
        if (dungeon != null) {
            return dungeon.key + " " + name;
        } else if (type != null) {
            return type + " " + name;
        } else {
            return name;
        }
    }

    /**
     * Holder class, so the map is built only when getCompatibleImageKey first needs it. It folds
     * numbered image variants into their base key. Map.ofEntries makes the map immutable, and a
     * duplicate key would make it fail when the class is set up.
     */
    private static class _ImageKeyMap_ {
        private static final Map<String, String> map = Map.ofEntries(
            Map.entry("location_castle_large", "location_castle"),
            Map.entry("location_castle_medium1", "location_castle"),
            Map.entry("location_castle_medium2", "location_castle"),
            Map.entry("location_castle_medium3", "location_castle"),
            Map.entry("location_castle_medium4", "location_castle"),
            Map.entry("location_city1", "location_city"),
            Map.entry("location_city2", "location_city"),
            Map.entry("location_city3", "location_city"),
            Map.entry("location_city4", "location_city"),
            Map.entry("location_hamlet1", "location_hamlet"),
            Map.entry("location_hamlet2", "location_hamlet"),
            Map.entry("location_hamlet3", "location_hamlet"),
            Map.entry("location_hamlet4", "location_hamlet"),
            Map.entry("location_temple1", "location_temple"),
            Map.entry("location_temple2", "location_temple"),
            Map.entry("location_temple3", "location_temple"),
            Map.entry("location_temple4", "location_temple"),
            Map.entry("location_temple_special1", "location_temple"),
            Map.entry("location_temple_special2", "location_temple"),
            Map.entry("location_town1", "location_town"),
            Map.entry("location_town2", "location_town"),
            Map.entry("location_town3", "location_town"),
            Map.entry("location_town4", "location_town"),
            Map.entry("location_town5", "location_town"),
            Map.entry("location_town6", "location_town")
        );
    }

    /**
     * Keys missing from the map pass through: "location_town3" becomes "location_town", while
     * "location_city" stays as it is. The null check is needed because immutable maps from
     * Map.ofEntries throw on a null lookup.
     */
    private static String getCompatibleImageKey(String imageKey) {
        if (imageKey == null) return null;
        return _ImageKeyMap_.map.getOrDefault(imageKey, imageKey);
    }

    /**
     * Must read in the order writeObject wrote: the default fields first, then the dungeon key.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
        String keyRead = aInputStream.readUTF();
        // Only a non-empty key triggers a lookup; the loaded dungeon's factionId then replaces the
        // saved one.
        if (!keyRead.equals("")) {
            dungeon = DungeonBank.instance.get(keyRead);
            factionId = dungeon.factionId;
        }


        // Saves without nameText get it built from the plain name.
        if (nameText == null) {
            nameText = LocalizableText.T(name);
        }

        // Rewrites older numbered image keys to their shared base key.
        selectedImageKey = OverworldLocation.getCompatibleImageKey(selectedImageKey);

        // convert saved ticks to the current days-per-year setting
        this.lastVisitedTime = WorldTime.adjustTicksToNewDaysPerYear(this.lastVisitedTime);
    }

    /**
     * Writes the dungeon as its key after the default fields, so the transient dungeon survives a
     * save.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        aOutputStream.defaultWriteObject();
        if (dungeon == null) {
            aOutputStream.writeUTF("");
        } else {
            aOutputStream.writeUTF(dungeon.key);
        }
    }

    /**
     * A zone id of 0 also counts as not generated; reset sets the id back to -1.
     */
    public boolean mapIsGenerated() {
        // -1 is the initial state; a positive zone id means the map was generated
        return starterFloorZoneId > 0;
    }

    /**
     * Wilderness dungeons always show "Wilderness"; otherwise this uses getName, which falls back
     * to "Unknown" when name is null.
     */
    public String getTitleName() {
        if (this.dungeon != null && this.dungeon.isWilderness) {
            return "Wilderness";
        }
        return this.getName();
    }
    public String getName() {
        if (name == null) return "Unknown";
        return name;
    }
    /**
     * Localized counterpart of getTitleName; each call builds a new text for the wilderness case.
     */
    public LocalizableText getTitleNameText() {
        if (this.dungeon != null && this.dungeon.isWilderness) {
            LocalizableText name = LocalizableText.T("Wilderness",
                GameContextService.LocalizationDescription.__description__("Name of an overworld location.")
            );
            return name;
        }
        return getNameText();
    }
    public LocalizableText getNameText() {
        if (nameText == null) {
            LocalizableText unknown = LocalizableText.T("Unknown",
                GameContextService.LocalizationDescription.__description__("Name of an overworld location.")
            );
            return unknown;
        }
        return nameText;
    }

    @Override
    public MapPosition getPosition() {
        return this.owner.getMapPosition();
    }

    /**
     * Removes each generated floor zone from ZoneCache and forgets the ids, so mapIsGenerated
     * becomes false and the last visit is cleared. mapSeed and the placements are kept.
     */
    public void reset() {
        for (Integer zoneId : this.floorZoneIds) {
            ZoneCache.instance.remove(zoneId);
        }
        this.floorZoneIds.clear();
        this.starterFloorZoneId = -1;
        this.lastVisitedTime = -1L;
    }


    public Faction getControllingFaction() {
        return FactionBank.instance.getSafe(this.factionId);
    }

    /**
     * Returns the first slot, in npcReferences order, that matches type, is alive and has no
     * pending action (None or null). With noQuestsOnly set, slots that have a quest are also
     * skipped. Returns null when no slot matches.
     */
    public NpcSlot findQuestNpc (NpcType type, boolean noQuestsOnly) {
        return this.npcReferences.stream()
            .filter(x -> x.npcType == type)
            .filter(x -> !noQuestsOnly || !x.hasQuest)
            .filter(x -> !x.isDead)
            .filter(x -> x.requestedAction == NpcSlotRequestedAction.None || x.requestedAction == null)
            .findFirst()
            .orElse(null);
    }

    /**
     * Zero means pick a seed: setMapSeed(0) and the no-argument form store Utils.randSeed(), so
     * zero itself can never be stored, while a seed such as 42 is stored as given.
     */
    public void setMapSeed(long seed) {
        if (seed != 0) {
            this.mapSeed = seed;
        } else {
            this.mapSeed = Utils.randSeed();
        }
    }

    public void setMapSeed() {
        setMapSeed(0);
    }
}
