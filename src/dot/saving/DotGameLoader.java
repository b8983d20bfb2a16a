/*
 * Restores a saved game from disk into the shared GameContextService, either the player alone or
 * the whole world. Both public paths read player.dat from the folder of the save's metadata file
 * through readSavedGame, copy its fields onto the service and player with loadPlayerData, then run
 * version conversions. loadSavedGame also resets id counters and global data, builds a fresh
 * player, and pulls in zones through loadZone, which reads gzip-compressed serialized zones and
 * caches each one in ZoneCache. All steps share the service's state, so their order matters:
 * global data must come before loadPlayerData, and saveData and playerName must be set before any
 * loadZone call.
 */
package dot.saving;

import dot.GameContextService;
import dot.GameVersionValue;
import dot.Logger;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.abilities.AbilityWrapper;
import dot.data.debug.GameSettings;
import dot.data.items.InventoryItem;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.WildernessLocationEvent;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StanceStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.gui.abilities.AbilityService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;
import dot.items.PlayerItemCooldowns;
import dot.loading.tracking.LoadContext;
import dot.loading.tracking.LoadableBank;
import dot.quests.data.QuestOffer;
import dot.saving.conversion.SaveFileConversion_0_4_6;
import dot.saving.conversion.SaveFileConversion_0_5_11;
import dot.saving.conversion.SaveFileConversion_0_5_12;
import dot.saving.conversion.SaveFileConversion_0_5_13;
import dot.saving.conversion.SaveFileConversion_0_5_14;
import dot.saving.conversion.SaveFileConversion_0_5_18;
import dot.saving.conversion.SaveFileConversion_0_5_19;
import dot.saving.conversion.SaveFileConversion_0_5_20;
import dot.saving.conversion.SaveFileConversion_0_5_6;
import dot.saving.conversion.SaveFileConversion_0_6_0;
import dot.saving.conversion.SavePlayerDataConversion_0_5_17;
import dot.saving.files.SavedGameFile;
import dot.saving.files.SavedGameFilePlayerData;
import dot.services.reputation.FactionReputation;

import dalrovel.FileUtils;
import dalrovel.Interval;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.map.MapPosition;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

public class DotGameLoader
{
    /**
     * All loaded state is written onto this shared service; the loader keeps no other state of its
     * own.
     */
    private final GameContextService service;

    public DotGameLoader(GameContextService service)
    {
        this.service = service;
    }

    /** Status effect keys that are removed from the player when loading only the player. */
    private static final Set<String> notPersistentStatuses = Set.of(
        "bear_summoning_cost",
        "bond_formed",
        "friendly_hedgehog_cooldown",
        "hawk_summoning_cost",
        "wolf_summoning_cost");

    /**
     * Looks for player.dat beside the metadata file, so a save at dir/x.dotsave reads
     * dir/player.dat, and deserializes it using the save's version. A missing file raises
     * LoadGameException directly, before the try. Any read or cast failure is wrapped in a
     * LoadGameException that keeps the cause.
     */
    private SavedGameFilePlayerData readSavedGame(SavedGameFileMetaData savedGameFileMetaData)
    {
        String path = savedGameFileMetaData.filePath;

        File filePath = new File(path);
        File directory = filePath.getParentFile();

        String playerFileStr = directory + "/" + Constants.playerFileName;

        File playerFile = new File(playerFileStr);

        Logger.logSpecial("player file: " + playerFile.getAbsolutePath(), Constants.saveGameDirectory, GameSettings.logSaves);
        if (!playerFile.exists())
            throw new LoadGameException("Player file could not be found.", playerFile);

        try (FileInputStream is = new FileInputStream(playerFile))
        {
            DotObjectInputStream ois = new DotObjectInputStream(is, savedGameFileMetaData.file.version);
            // If the first object is not player data, this cast throws ClassCastException, which
            // the catch below turns into a LoadGameException.
            SavedGameFilePlayerData savedGameFilePlayerData = (SavedGameFilePlayerData)ois.readObject();

            ois.close();
            is.close();

            return savedGameFilePlayerData;
        }
        catch (Exception ex)
        {
            throw new LoadGameException("Exception occurred reading the player file. Check the error log file for details.", playerFile, ex);
        }
    }

    /**
     * Copies the saved player fields onto the service and the current service.player by reference,
     * so the caller must set service.player first. Generic entries missing from the save take the
     * defaults given here: hotbar 0, text panel position 1,1, weariness 0.0, and not attacked last
     * turn.
     */
    private void loadPlayerData(SavedGameFilePlayerData savedGameFilePlayerData)
    {
        service.playerSkills = savedGameFilePlayerData.playerSkills;
        service.playerRecipes = savedGameFilePlayerData.playerRecipes;
        service.playerAbilities = savedGameFilePlayerData.playerAbilities;
        service.playerEnchantments = savedGameFilePlayerData.playerEnchantments;
        service.playerKnowledge = savedGameFilePlayerData.playerKnowledge;
        service.playerBooks = savedGameFilePlayerData.playerBooks;
        service.playerDreams = savedGameFilePlayerData.playerDreams;

        int abilityBar = savedGameFilePlayerData.getInt("activeAbilityBar", 0);
        service.hotbarService.activeHotbar = abilityBar;

        //Load stat changes.
        service.player.statusEffectComponent.activeStatusEffects.statusEffects = savedGameFilePlayerData.playerStatusEffects;
        service.player.lifeComponent = savedGameFilePlayerData.playerLife;
        service.player.energyComponent = savedGameFilePlayerData.playerEnergy;
        service.player.spriteBodyComponent = savedGameFilePlayerData.playerBody;
        service.player.spriteDirectionComponent.lastDirectionRight = savedGameFilePlayerData.playerDirectionRight;

        //Player cooldowns, tooltips.
        //  (Object wrapped in item cooldowns)
        service.playerItemCooldowns = new PlayerItemCooldowns();
        service.playerItemCooldowns.itemCooldowns = savedGameFilePlayerData.itemCooldowns;

        service.playerExperienceService.wisdomTracker = savedGameFilePlayerData.wisdomTracker;
        service.playerExperienceService.wisdomTextTracker = savedGameFilePlayerData.wisdomTextTracker;
        service.playerExperienceService.lastGainedWisdom = savedGameFilePlayerData.lastWisdomGain;

        service.playerClass = savedGameFilePlayerData.playerClass;
        service.playerClassKey = savedGameFilePlayerData.playerClassKey;
        service.playerClassText = savedGameFilePlayerData.playerClassText;
        setAbilityMetaData(savedGameFilePlayerData.playerAbilityMetaData);

        service.playerName = savedGameFilePlayerData.playerName;
        service.playerHungerCount = savedGameFilePlayerData.playerHungerCount;

        service.hotbarService.hotbarCache = savedGameFilePlayerData.hotbarCache;

        service.guiSidePanelsService.leftPane = savedGameFilePlayerData.leftPane;
        service.guiSidePanelsService.rightPane = savedGameFilePlayerData.rightPane;
        service.guiSidePanelsService.magicSubPane = savedGameFilePlayerData.magicSubPane;
        service.guiSidePanelsService.skillsSubPane = savedGameFilePlayerData.skillsSubPane;
        service.guiSidePanelsService.weaponSubPane = savedGameFilePlayerData.weaponSubPane;

        service.blinkerService.visibleTooltips
            = savedGameFilePlayerData.getArrayList("visible_tooltips");
        service.blinkerService.clearedTooltips
            = savedGameFilePlayerData.getArrayList("cleared_tooltips");

        service.inventoryFilter = savedGameFilePlayerData.getString("inventory_filter");

        service.guiSettings.textPanelPosition.x = savedGameFilePlayerData.getInt("text_panel_position_x", 1);
        service.guiSettings.textPanelPosition.y = savedGameFilePlayerData.getInt("text_panel_position_y", 1);
        // Unlike the fields around it, the selected text panel group comes from global data rather
        // than the player file, so it reflects whatever global data the service holds at this
        // point.
        service.guiSettings.textPanelGroupSelected = service.globalDataService.getData("text_panel_group", String.class);

        service.playerWeariness = savedGameFilePlayerData.getDouble("weariness", 0.0);
        service.playerWasAttackedLastTurn
            = savedGameFilePlayerData.getBoolean("player_was_attacked_last_turn", false);

        // Adds a stored bonus to the current maximum health base rather than replacing the base: a
        // base of 100 with a bonus of 15 becomes 115. Nothing changes when global data has no
        // bonus.
        Integer baseHealthBonus = service.globalDataService.getData("base_health_bonus", Integer.class);
        if (baseHealthBonus != null)
        {
            StatsComponent playerStats = service.player.statsComponent;
            StatSet maximumHealthSet = playerStats.get(DefinedStatModifiers.MaximumHealth);

            double baseHealth = maximumHealthSet.base + baseHealthBonus;
            playerStats.setBase(DefinedStatModifiers.MaximumHealth, baseHealth);
        }

        // Called only after every field above has been assigned.
        service.playerStateService.loadState();

        //Mark the player loadable as loaded.
        LoadContext playerLoadable = LoadableBank.instance.get("Player");
        // The Player loadable may be absent from the bank; it is flagged only when it exists.
        if (playerLoadable != null)
            playerLoadable.didLoad = true;
    }

    /**
     * Perform or up-convert specific logic going from an earlier
     * version to this one.
     */
    private void saveCompatibilityPlayerOnly(SavedGameFileMetaData savedGameFileMetaData)
    {
        // A version that parses to null skips the conversion. Otherwise only saves that compare
        // below v0_5_17_beta run it.
        GameVersionValue version = GameVersionValue.of(savedGameFileMetaData.file.version);

        if (version != null && version.compareTo(GameVersionValue.v0_5_17_beta()) < 0)
        {
            SavePlayerDataConversion_0_5_17 conversion = new SavePlayerDataConversion_0_5_17(service);
            conversion.execute();
        }
    }

    /**
     * Loads only the player's data from a saved game, without its zones.
     */
    public SavedGameFilePlayerData loadSavedGamePlayerOnly(SavedGameFileMetaData savedGameFileMetaData)
    {
        StatusEffectsService statusEffectService = service.statusEffectsService;

        Logger.logSpecial("=====================", Constants.saveGameDirectory, GameSettings.logSaves);
        Logger.logSpecial("START loadSavedGamePlayerOnly", Constants.saveGameDirectory, GameSettings.logSaves);

        // Only the player file is read here. saveData, the id counters, global data and zones are
        // left as they are, and the existing player entity has its components replaced in place.
        SavedGameFilePlayerData savedGameFilePlayerData = readSavedGame(savedGameFileMetaData);

        loadPlayerData(savedGameFilePlayerData);

        // A new inventory replaces the old one and is bound to the current player's equipment
        // component.
        service.playerInventory = new PlayerInventory(service, service.player.equipmentComponent);
        ArrayList<InventoryItem> playerItems = savedGameFilePlayerData.playerItems;

        //Get rid of quest items that are still hanging around.
        playerItems.removeIf(item -> item.itemStack.isQuestItem);

        // Quest items were removed from the saved list itself, so the player data returned to the
        // caller no longer holds them either.
        service.playerInventory.setItemListFromSaveFile(playerItems);
        service.playerInventory.sortTypes = savedGameFilePlayerData.inventorySortTypes;

        // The null checks come first because a Set.of set throws NullPointerException on
        // contains(null). Effects with a null key are kept.
        statusEffectService.removeByPredicate(service.player, -1,
            x -> x != null && x.key != null && notPersistentStatuses.contains(x.key));

        // Conversion runs last, after the inventory and status cleanup.
        saveCompatibilityPlayerOnly(savedGameFileMetaData);

        Logger.logSpecial("FINISH loadSavedGamePlayerOnly", Constants.saveGameDirectory, GameSettings.logSaves);

        return savedGameFilePlayerData;
    }

    /**
     * Restores a whole session in this order: counters, global data, a new player, the overworld,
     * quests, service states and zones. Version conversions follow, chosen from the save's version
     * string. The raw player data is returned to the caller.
     */
    public SavedGameFilePlayerData loadSavedGame(SavedGameFileMetaData savedGameFileMetaData)
    {
        Logger.logSpecial("=====================", Constants.saveGameDirectory, GameSettings.logSaves);
        Logger.logSpecial("START loadSavedGame", Constants.saveGameDirectory, GameSettings.logSaves);

        SavedGameFilePlayerData savedGameFilePlayerData = readSavedGame(savedGameFileMetaData);

        // Must be set before the first loadZone call, which builds the save directory from
        // service.saveData and service.playerName; playerName is set by loadPlayerData.
        service.saveData = savedGameFileMetaData.file;

        //===============
        //World and id counters.
        //===============
        MapZone.idCounter = savedGameFilePlayerData.zoneIdCounter;
        // The entity counter resumes one past the saved value, so a saved 41 restarts at 42. The
        // other counters are restored unchanged.
        Entity.idCounter = savedGameFilePlayerData.entityIdCounter + 1;
        QuestOffer.idCounter = savedGameFilePlayerData.questIdCounter;
        WildernessLocationEvent.idCounter = savedGameFilePlayerData.wildernessLocationEventIdCounter;

        //==================
        //Global data.
        //==================
        HashMap<String, Object> globalData = savedGameFilePlayerData.globalData;
        // Global data goes in before loadPlayerData, which reads the health bonus and the text
        // panel group from it.
        service.globalDataService.setSaveData(globalData);

        // A fresh player entity at 0,0 replaces any current one. loadPlayerData then overwrites
        // its components with the saved ones.
        service.player = service.entityCreationService.player(new MapPosition(0, 0), 100);

        loadPlayerData(savedGameFilePlayerData);

        service.playerInventory = new PlayerInventory(service, service.player.equipmentComponent);
        service.playerInventory.setItemListFromSaveFile(savedGameFilePlayerData.playerItems);
        service.playerInventory.sortTypes = savedGameFilePlayerData.inventorySortTypes;

        // Summoned monsters live in the generic map. Anything other than an ArrayList under this
        // key is ignored, and the cast of its elements to Entity is unchecked.
        Object summonedMonsters = savedGameFilePlayerData.genericData.get("summoned_monsters");
        if (summonedMonsters != null && summonedMonsters instanceof ArrayList<?> s)
        {
            @SuppressWarnings("unchecked")
            ArrayList<Entity> summonedMonstersReady = (ArrayList<Entity>)s;
            service.monsterSummoningService.set(summonedMonstersReady);
        }

        service.worldTime = savedGameFilePlayerData.worldTime;

        service.showFactionGrid = savedGameFilePlayerData.showFactionGrid;
        service.showDangerGrid = savedGameFilePlayerData.showDangerGrid;
        service.overworldData = savedGameFilePlayerData.overWorldData;
        service.isOverworld = savedGameFilePlayerData.isOverworld;
        service.flags = savedGameFilePlayerData.flags;
        service.flagInts = savedGameFilePlayerData.flagInts;

        // The overworld zone is loaded first because its influence grid and entities are needed
        // just below. Loading it also caches it for later lookups.
        int overworldZoneId = service.overworldData.overworldZoneId;
        MapZone overworldZone = loadZone(overworldZoneId);

        service.factionInfluenceService.setActiveFactionGrid(overworldZone.influenceGrid);

        //============
        //  Overworld locations - parse the overworld zone and
        //  put all the location entities in the overworld data.
        //============
        ArrayList<OverworldLocation> locationsRegular
            = overworldZone.entities.stream()
            .filter(x -> x.overworldLocationComponent != null)
            .filter(x -> x.overworldLocationComponent.overworldLocation != null)
            .map(x -> x.overworldLocationComponent.overworldLocation)
            .collect(Collectors.toCollection(ArrayList::new));

        // Locations caught in a battle are reached through the battle component's battling entity
        // rather than directly, and are then merged with the regular ones.
        List<OverworldLocation> locationsInBattle
            = overworldZone.entities.stream()
            .filter(x -> x.overworldBattleComponent != null)
            .filter(x -> x.overworldBattleComponent.battlingLocation != null)
            .filter(x -> x.overworldBattleComponent.battlingLocation.overworldLocationComponent != null)
            .map(x -> x.overworldBattleComponent.battlingLocation.overworldLocationComponent.overworldLocation)
            .collect(Collectors.toList());

        ArrayList<OverworldLocation> allLocations = new ArrayList<>();
        allLocations.addAll(locationsRegular);
        allLocations.addAll(locationsInBattle);
        // distinct relies on equals, so a location found both through its own entity and through a
        // battle appears only once. The result replaces overworldData's location list.
        service.overworldData.overworldLocations = allLocations.stream().distinct().collect(Collectors.toCollection(ArrayList::new));

        String musicOverrideKey = savedGameFilePlayerData.getString("music_override");
        // A missing or unknown override key leaves the current music alone; only a package the
        // bank actually returns is applied.
        MusicPackage musicPackage = MusicPackagesBank.instance.getSafe(musicOverrideKey);
        if (musicPackage != null)
        {
            service.musicService.setMusicOverride(musicPackage);
        }

        service.questService.questsActive = savedGameFilePlayerData.questsActive;
        service.questService.questsCompleted = savedGameFilePlayerData.questsCompleted;
        service.questService.questOffers = savedGameFilePlayerData.questOffers;

        service.saveObjects = savedGameFilePlayerData.saveObjects;

        //============
        //  Service states.
        //============
        service.battleService.loadState();
        service.overworldEventService.loadState();
        service.renderEffectsService.loadState();
        service.globalStorageService.loadState();

        Object reputationMap = savedGameFilePlayerData.genericData.get("reputation_map");
        // Reputation is kept only when the generic entry is a HashMap; the cast to Integer keys
        // and FactionReputation values is unchecked.
        if (reputationMap != null && reputationMap instanceof HashMap<?, ?> r)
        {
            @SuppressWarnings("unchecked")
            HashMap<Integer, FactionReputation> reputationMapReady = (HashMap<Integer, FactionReputation>)r;
            service.reputationService.reputationMap = reputationMapReady;
        }

        // Flagged only after the overworld zone and its data have been restored.
        LoadContext overworldLoadable = LoadableBank.instance.get("Overworld");
        if (overworldLoadable != null)
            overworldLoadable.didLoad = true;

        //============
        //  Zones - the player's active zone, then any other loaded zones.
        //============
        MapZone currentZone = loadZone(savedGameFilePlayerData.activeZoneKey);
        // If the active zone id matches one already loaded, such as the overworld, loadZone
        // returns the cached instance without reading the file again.
        service.currentZone = currentZone;

        //Fall back to the current zone's map when no active map is set.
        if (service.activeMap == null)
        {
            service.activeMap = currentZone.map;
        }

        // With this setting on, every zone listed as loaded is read now. Zones already cached,
        // such as the overworld and the current zone, come straight from ZoneCache.
        if (GameSettings.loadAllFloorsIntoMemory)
        {
            for (Integer zoneId : savedGameFilePlayerData.loadedZones)
            {
                loadZone(zoneId);
            }
        }

        // The player-data conversion also runs for whole-game loads, before the world conversions
        // below.
        saveCompatibilityPlayerOnly(savedGameFileMetaData);

        // Since many version conversions are only needed once, only execute
        // if the version starts with a certain version.
        String version = savedGameFileMetaData.file.version;
        // The prefix checks are independent ifs, so within this group only the conversion named by
        // the version's leading text runs. A 0.5.12 save runs the 0.5.12 conversion and none of
        // the others in this group.
        if (version != null)
        {
            if (version.startsWith("0.4.6"))
            {
                SaveFileConversion_0_4_6 conversion = new SaveFileConversion_0_4_6(service);
                conversion.execute();
            }
            
            if (version.startsWith("0.5.6"))
            {
                SaveFileConversion_0_5_6 conversion = new SaveFileConversion_0_5_6(service);
                conversion.execute();
            }
            
            if (version.startsWith("0.5.11"))
            {
                SaveFileConversion_0_5_11 conversion = new SaveFileConversion_0_5_11(service);
                conversion.execute();
            }

            if (version.startsWith("0.5.12"))
            {
                SaveFileConversion_0_5_12 upconvert = new SaveFileConversion_0_5_12(service);
                upconvert.execute();
            }
            
            if (version.startsWith("0.5.13"))
            {
                SaveFileConversion_0_5_13 upconvert = new SaveFileConversion_0_5_13(service);
                upconvert.execute();
            }    
            
            if (version.startsWith("0.5.14"))
            {
                SaveFileConversion_0_5_14 upconvert = new SaveFileConversion_0_5_14(service);
                upconvert.execute();
            }    

            // The later conversions compare parsed versions, so a version that parses to null
            // skips all of them.
            GameVersionValue versionValue = GameVersionValue.of(version);
            if (versionValue != null)
            {
                // Half-open range: versions from v0_5_17_beta inclusive, up to but not including
                // v0_5_19_dev, get the 0.5.18 conversion.
                Interval<GameVersionValue> v0_5_18_interval
                    = Interval.from(GameVersionValue.v0_5_17_beta()).toOpen(GameVersionValue.v0_5_19_dev());

                if (v0_5_18_interval.contains(versionValue))
                {
                    SaveFileConversion_0_5_18 upconvert = new SaveFileConversion_0_5_18(service);
                    upconvert.execute();
                }

                GameVersionValue v0_5_20_dev = GameVersionValue.v0_5_20_dev();
                // These isOlderThan checks are separate rather than exclusive. A save that passes
                // several of them runs each matching conversion in the order written.
                if (versionValue.isOlderThan(v0_5_20_dev))
                {
                    SaveFileConversion_0_5_19 upconvert = new SaveFileConversion_0_5_19(service);
                    upconvert.execute();
                }

                GameVersionValue v0_6_0_dev = GameVersionValue.v0_6_0_dev();
                if (versionValue.isOlderThan(v0_6_0_dev))
                {
                    SaveFileConversion_0_5_20 upconvert = new SaveFileConversion_0_5_20(service);
                    upconvert.execute();
                }

                GameVersionValue v0_6_1_dev = GameVersionValue.v0_6_1_dev();
                if (versionValue.isOlderThan(v0_6_1_dev))
                {
                    SaveFileConversion_0_6_0 upconvert = new SaveFileConversion_0_6_0(service);
                    upconvert.execute();
                }
            }
        }

        // Runs on every full load, whatever the version.
        SaveFileConversion_0_4_6.overLevelFix(service);

        Logger.logSpecial("FINISH loadSavedGame", Constants.saveGameDirectory, GameSettings.logSaves);

        return savedGameFilePlayerData;
    }

    /**
     * Load a zone from the save file. If it has been loaded already in this session
     * then return the stored zone in the ZoneCache.
     */
    public MapZone loadZone(int id)
    {
        // The cache lookup and containsKey together separate three cases. A cached zone is
        // returned at once. A key present with a null value is logged and then read from disk
        // again. An absent key is simply read from disk.
        MapZone zone = ZoneCache.instance.getSafe(id);
        if (zone != null)
            return zone;

        if (ZoneCache.instance.containsKey(id))
        {
            Logger.logError("WARNING - A null zone (id " + id + ") was cached and attempted to be retrieved.");
        }

        // Integer.hashCode is the int value itself, so zone 7 is stored as zones/7.dat under the
        // save directory.
        int hash = Integer.valueOf(id).hashCode();

        SavedGameFile saveData = service.saveData;
        String playerName = service.playerName;
        // Depends on service.saveData and service.playerName already holding the loaded save's
        // values.
        String saveDirectoryStr = SaveGameFileUtil.getSaveDirectory(saveData, playerName);

        String zoneDirectoryPath
            = saveDirectoryStr + "/" + Constants.zonesDirectory;

        zoneDirectoryPath = FileUtils.getAdjustedFilePathWithOSFix(zoneDirectoryPath);

        Logger.logSpecial("load zone " + id, Constants.saveGameDirectory, GameSettings.logSaves);

        File zoneDirectory = new File(zoneDirectoryPath);

        try
        {
            // Creates the zones folder if it is missing and leaves an existing one as it is. The
            // existence check below then decides whether the zone can be read.
            zoneDirectory.mkdirs();
        }
        catch (Exception e)
        {
            throw new LoadGameException("Unable to access zone save file directory.", zoneDirectory, e);
        }

        File file = new File(zoneDirectoryPath + "/" + hash + "." + Constants.zoneFileExtension);

        if (!file.exists())
            throw new LoadGameException("Zone file could not be found.", file);

        Logger.logSpecial("File is " + file.getAbsolutePath(), Constants.saveGameDirectory, GameSettings.logSaves);

        // Zone files are gzip-compressed Java serialization. The try-with-resources closes the
        // three streams in reverse order, even when reading fails.
        try (FileInputStream is = new FileInputStream(file);
             GZIPInputStream gzip = new GZIPInputStream(is);
             ObjectInputStream ois = new ObjectInputStream(gzip))
        {

            Object zoneObject = ois.readObject();
            // A null object is rejected here. Because the catch below takes every Exception, this
            // error comes out wrapped inside that catch's own LoadGameException.
            if (zoneObject == null)
            {
                throw new LoadGameException("Unable to read zone file. Possible a version mis-match or the zone file is corrupted.", file, null);
            }

            zone = (MapZone) zoneObject;
        }
        catch (Exception e)
        {
            throw new LoadGameException("An exception occurred while reading the zone file.", file, e);
        }

        // Only creatures are passed to GraphicsUtility.updateSpriteIfMutated; other entities are
        // not touched here.
        for (Entity entity : zone.entities)
        {
            if (entity.isCreature())
            {
                GraphicsUtility.updateSpriteIfMutated(entity);
            }
        }

        Logger.logSpecial("zone load complete", Constants.saveGameDirectory, GameSettings.logSaves);

        // Only a fully read zone is cached. A failed load throws before anything is stored, so a
        // later call tries the file again.
        ZoneCache.instance.put(id, zone);

        return zone;
    }

    /**
     * Restores the player's ability wrappers and re-links stance status effects to them.
     * @param abilities the saved ability wrappers
     */
    private void setAbilityMetaData(ArrayList<AbilityWrapper> abilities)
    {
        // Clears the ability service, registers each saved wrapper again, refreshes the hotbar
        // icons, then relinks and re-arms the player's status effects. It reads the current status
        // effect list of service.player, which is why loadPlayerData assigns that list before
        // calling here.
        AbilityService abilityService = service.abilityService;
        abilityService.clear();

        for (AbilityWrapper ability : abilities)
        {
            abilityService.setForLoading(ability);
        }

        HotbarService hotbarService = service.hotbarService;
        hotbarService.refreshIcons();

        ArrayList<ActiveStatusEffect> statusEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;

        for (ActiveStatusEffect statusEffect : statusEffects)
        {
            // A stance effect's saved wrapper is swapped for the wrapper the ability service now
            // holds for the same ability, so the effect and the service share one instance. A null
            // wrapper is left null.
            if (statusEffect instanceof StanceStatusEffect stanceStatusEffect && stanceStatusEffect.wrapper != null)
            {
                //Not a pure clone - keep existing ability wrapper parameter info, only make a new reference.
                stanceStatusEffect.wrapper = service.abilityService.getWrapper(stanceStatusEffect.wrapper.ability);
            }
            // Triggers are registered for every active effect, stance or not, after any wrapper
            // has been relinked.
            service.statusEffectsService.addTriggers(statusEffect);
        }
    }

}
