package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.map.ZoneCache;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.habitats.PlacedFactionHabitat;
import dot.dev.commands.ConsoleCommand;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.Faction;
import dot.gamestate.GameStateService;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.loading.loaders.LoadModule;
import dot.loading.loaders.LoadingContext;
import dot.render.AnimationContext;
import dot.services.prosperity.ProsperityService;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import dot.services.trackedentities.TrackedEntitiesService;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.AnimationHandler;
import dalrovel.localization.LocalizableText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import modules.dungeon.DungeonModule;
import modules.factions.machinists.MachinistsModule;
import modules.mapfeatures.MapFeaturesModule;
import modules.monsters.MonstersModule;
import modules.sounds.SoundsModule;

/**
 * Developer console commands.
 */
public class ConsoleCommands
{
    public static ConsoleCommand    CheckOverworldLocations = new ConsoleCommand("check overworldlocations")
    {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription()
        {
            return "Compare overworld locations to cache to check for consistency";
        }

        @Override
        public void execute(GameContextService gameContextService, Params params)
        {
            //
            // Get zone
            int                     overworldZoneId = gameContextService.overworldData.overworldZoneId;
            MapZone                 overworldZone = gameContextService.saveGameService.loadZone(overworldZoneId);
            // Only entities with an overworld location component take part in the comparison.
            List<Entity>            overworldEntities = overworldZone.entities.stream()
                    .filter(x -> x.overworldLocationComponent != null)
                    .collect(Collectors.toList());

            //
            // Get locations
            ArrayList<OverworldLocation>    overworldLocations = gameContextService.overworldData.overworldLocations;

            //
            // Run
            Logger.warning(overworldEntities.size() + " entities, " + overworldLocations.size() + " locations");
            // distinct relies on equals. If the distinct counts are lower than the raw counts
            // above, the lists contain duplicates.
            Logger.warning(overworldEntities.stream().distinct().collect(Collectors.toList()).size() + " distinct entities, " + overworldLocations.stream().distinct().collect(Collectors.toList()).size() + " distinct locations");
            int                     missing = 0;
            for (OverworldLocation location : overworldLocations)
            {
                // Locations and entities are matched by the owner's Id, once per location. The
                // scan is quadratic in the number of locations.
                Entity          matching = overworldEntities.stream()
                        .filter(x -> x.Id == location.owner.Id)
                        .findFirst()
                        .orElse(null);
                if (matching == null)
                    missing++;
            }
            Logger.warning(missing + " overworld locations have no matching entity");

            missing = 0;
            // This is the reverse check: entities that carry a location component but are not the
            // owner of any listed location.
            for (Entity entity : overworldEntities)
            {
                OverworldLocation           matching = overworldLocations.stream()
                        .filter(x -> x.owner.Id == entity.Id)
                        .findFirst()
                        .orElse(null);
                if (matching == null)
                    missing++;
            }
            Logger.warning(missing + " entities with a location component have no matching overworld locations");
        }
    };
    public static ConsoleCommand        TestFlag = new ConsoleCommand("testflag")
    {
        @Override
        public String getCategory()
        {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Used during testing for random things";
        }

        @Override
        public void execute(GameContextService gameContextService, Params params)
        {
            TrackedEntitiesService          trackedEntitiesService = gameContextService.trackedEntitiesService;
            Entity                          tracker = gameContextService.player;
            AnimationContext                animationContext = ImageBank.instance.getAnimationSafe("animated_torch");
            // The torch animation follows the player's last horizontal facing, for both the frames
            // and the animation type.
            Entity                          entity = gameContextService.entityCreationService.animation(
                    gameContextService.player.spriteDirectionComponent.lastDirectionRight ? animationContext.right : animationContext.left,
                    gameContextService.player.spriteDirectionComponent.lastDirectionRight ? AnimationHandler.AnimationType.Right : AnimationHandler.AnimationType.Left,
                    null,
                    gameContextService.player.getPosition()
            );
            // The player is the tracker of the new entity.
            trackedEntitiesService.placeTrackedEntity(
                    tracker,
                    entity,
                    true
            );
        }
    };

    /**
     * Regenerates the dungeon that owns the current zone and re-enters it at the given floor. This
     * does nothing in the overworld, and logs a warning if no location lists the current zone
     * among its floors.
     */
    public static void regenerate_dungeon(
            GameContextService gameContext,
            long rngSeed,
            int floor
    ) {
        MapZone currentZone = gameContext.currentZone;
        GameStateService gameStateService = gameContext.gameStateService;
        OverworldData overworldData = gameContext.overworldData;

        if (gameContext.isOverworld) {
            return;
        }

        LoadingContext loadingContext = new LoadingContext(gameContext);
        loadingContext.screenInfo =  gameContext.gameStateManager;
        // The modules are loaded before DungeonBank is queried below, so the lookup by key returns
        // a dungeon built from what these loaders just read.
        LoadModule mapFeatureLoader = new LoadModule(new MapFeaturesModule());
        mapFeatureLoader.start(loadingContext);
        LoadModule dungeonLoader = new LoadModule(new DungeonModule());
        dungeonLoader.start(loadingContext);
        LoadModule machinistLoader = new LoadModule(new MachinistsModule());
        machinistLoader.start(loadingContext);

        //
        // Get current dungeon
        int currentZoneId = currentZone.Id;
        OverworldLocation currentDungeon = overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.floorZoneIds != null)
                .filter(x -> x.floorZoneIds.contains(currentZoneId))
                .findFirst()
                .orElse(null);
        if (currentDungeon == null) {
            Logger.warning("Failed to find current dungeon.");
            return;
        }

        //
        // Get floor
        if (floor == -1) {
            ArrayList<Integer> floorZoneIds = currentDungeon.floorZoneIds;
            for (int i = 0; i < floorZoneIds.size(); i++) {
                if (floorZoneIds.get(i) == currentZoneId) {
                    floor = i + 1;
                    break;
                }
            }
        }

        //
        // Close previous
        currentDungeon.reset();

        //
        // Set properties
        Dungeon newDungeon = DungeonBank.instance
                .get(currentDungeon.dungeon.key);
        currentDungeon.dungeon = newDungeon;
        // This reads the faction from the dungeon just assigned, so it must come after the
        // assignment above.
        currentDungeon.factionId = currentDungeon.dungeon.factionId;
        // A seed of 0 means "same": the location keeps its existing map seed. FastReset also maps
        // "same" to 0, so an explicit seed of 0 behaves like "same".
        if (rngSeed != 0) {
            currentDungeon.setMapSeed(rngSeed);
        }

        //
        // Reset
        DungeonEntryDetails details = new DungeonEntryDetails();
        details.enterLocation = currentDungeon;
        // Regeneration is a throwaway test and is not autosaved. The entry is marked as a fresh
        // generation rather than one loaded from a save.
        details.autoSave = false;
        details.isFromSave = false;
        details.floor = floor;

        //
        // Remove placed entities
        ArrayList<PlacedFactionHabitat> factionHabitats = currentDungeon.factionHabitats;
        // The old habitats and removable placements are emptied before enterDungeon. A null list
        // stays null.
        if (factionHabitats != null)
            factionHabitats.clear();
        ArrayList<LocationPlacementReference> removeablePlacements = currentDungeon.removeablePlacements;
        if (removeablePlacements != null)
            removeablePlacements.clear();

        gameStateService.enterDungeon(details);
    }
    public static ConsoleCommand    FastReset = new ConsoleCommand("re", "[seed or \"same\"]?")
    {
        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription()
        {
            return "Fast [re]set. Regenerates the current dungeon and places player in it. " +
                    "Use while in a dungeon.";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            String rngStateString = params.getStr("1");
            long rngSeed;
            // "same" is matched ignoring case. Any other argument goes to Long.parseLong, which
            // throws NumberFormatException on non-numeric text. With no argument, a random seed is
            // drawn.
            if (StringUtils.isEqualIgnoreCase(rngStateString, "same"))
                rngSeed = 0;
            else if (rngStateString != null)
                rngSeed = Long.parseLong(rngStateString);
            else
                rngSeed = Utils.randSeed();

            regenerate_dungeon(gameContext, rngSeed, -1);
        }
    };
    public static ConsoleCommand    FastResetIteration = new ConsoleCommand("re_iterate", "[seed] [number]")
    {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Continuous fast [re]set iteration with consecutive seeds to test for problems.\n" +
                    "\n" +
                    "Regenerates the current dungeon with the current seed and places player in it, then\n" +
                    "increments the seed and repeats, ad infinitum. Starting seed can be specified, is 1 by\n" +
                    "default otherwise. Optionally can specify how many seeds to try in addition to the starting\n" +
                    "seed.\n" +
                    "\n" +
                    "Use while in a dungeon.\n";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            // The same steps as regenerate_dungeon are repeated, but here a missing dungeon
            // returns without a warning.
            if (gameContext.isOverworld)
                return;

            LoadingContext loadingContext = new LoadingContext(gameContext);
            loadingContext.screenInfo =  gameContext.gameStateManager;
            LoadModule mapFeatureLoader = new LoadModule(new MapFeaturesModule());
            mapFeatureLoader.start(loadingContext);
            LoadModule dungeonLoader = new LoadModule(new DungeonModule());
            dungeonLoader.start(loadingContext);
            LoadModule machinistLoader = new LoadModule(new MachinistsModule());
            machinistLoader.start(loadingContext);

            OverworldLocation       currentDungeon = gameContext.overworldData.overworldLocations.stream()
                    .filter(x -> x.dungeon != null)
                    .filter(x -> x.floorZoneIds != null)
                    .filter(x -> x.floorZoneIds.contains(gameContext.currentZone.Id))
                    .findFirst()
                    .orElse(null);
            // This returns silently when the current zone belongs to no dungeon location.
            if (currentDungeon == null)
                return;

            long                    startingSeed = params.getInt("1", 1);
            // With no count given, Integer.MAX_VALUE is used, so the iteration keeps going for as
            // long as the session lasts.
            long                    howMany = params.getInt("2", (int)Integer.MAX_VALUE);
            Runnable                reIteration = new Runnable()
            {
                long                seed = startingSeed;

                @Override
                public void run()
                {
                    // The post-increment hands this call the current seed and moves the field on
                    // for the next callback. The local deliberately shadows the field.
                    long                seed = this.seed++;
                    // Seeds from startingSeed up to startingSeed + howMany - 1 are tried. For
                    // example, start 1 and number 2 run seeds 1 and 2. The long sum keeps the
                    // Integer.MAX_VALUE default from overflowing.
                    if (seed >= startingSeed + howMany)
                        return;
                    Utils.fmlPrintln("re_iterate: seed " + seed);

                    //
                    // Close previous
                    currentDungeon.reset();

                    //
                    // Set properties
                    Dungeon             newDungeon = DungeonBank.instance
                            .get(currentDungeon.dungeon.key);
                    currentDungeon.dungeon = newDungeon;
                    currentDungeon.factionId = currentDungeon.dungeon.factionId;
                    currentDungeon.setMapSeed(seed);

                    DungeonEntryDetails details = new DungeonEntryDetails();
                    details.enterLocation = currentDungeon;
                    details.autoSave = false;
                    details.isFromSave = false;

                    // Runs the next iteration once the dungeon has been entered
                    gameContext.gameStateService.enterDungeon(details, this::run);
                }
            };

            reIteration.run();
        }
    };
    public static ConsoleCommand    FastResetIterationAll = new ConsoleCommand("re_iterate_all", "[seed] [number]")
    {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Continuous fast [re]set iteration with consecutive seeds to test for problems, for all\n" +
                    "existing overworld locations, bucketed by type.\n" +
                    "\n" +
                    "Cycles through location types, choosing the next one location of the type each time,\n" +
                    "regenerates it with the current seed and places player in it, then increments the seed and\n" +
                    "repeats, ad infinitum. Starting seed can be specified, is 1 by default otherwise. Optionally\n" +
                    "can specify how many seeds to try in addition to the starting seed.\n";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            //
            // Collect dungeons
            OverworldData overworldData = gameContext.overworldData;
            Map<String, List<OverworldLocation>> dungeonGroupMap = overworldData.overworldLocations.stream()
                    .collect(Collectors.groupingBy(overworldLocation -> {
                        if (overworldLocation.dungeon == null)
                            return (String) Utils.NOT_IMPLEMENTED_YET();
                        return overworldLocation.dungeon.key;
                    }));
            // groupingBy gives no defined key order, so the groups are sorted by key. This makes
            // the group visited for a given seed repeatable between runs.
            List<Map.Entry<String, List<OverworldLocation>>> dungeonGroupList = dungeonGroupMap.entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByKey())
                    .toList();

            //
            // Seed and dungeon number
            long                    startingSeed = params.getInt("1", 1);
            long                    howMany = params.getInt("2", (int)Integer.MAX_VALUE);
            Runnable                reIterationAll = new Runnable()
            {
                long                seed = startingSeed;
                int                 groupIndex = 0;
                HashMap<String, Integer> dungeonIndices = new HashMap<>();

                @Override
                public void run()
                {
                    //
                    // Check for early exit
                    long                seed = this.seed++;
                    // Seeds from startingSeed up to startingSeed + howMany - 1 are tried. For
                    // example, start 5 and number 3 run seeds 5, 6 and 7, then stop at 8. The sum
                    // is done in long, so the Integer.MAX_VALUE default cannot overflow it.
                    if (seed >= startingSeed + howMany)
                        return;
                    Utils.fmlPrintln("re_iterate_all: seed " + seed);

                    //
                    // Choose next dungeon to use
                    int                 dungeonGroupIndex = groupIndex;
                    Map.Entry<String, List<OverworldLocation>>          dungeonGroup = dungeonGroupList.get(dungeonGroupIndex);
                    // Round-robin across dungeon keys: with four keys, successive seeds use groups
                    // 0, 1, 2, 3, 0. The group index and each key's location index advance
                    // independently.
                    groupIndex = (groupIndex + 1) % dungeonGroupList.size();

                    String              dungeonKey = dungeonGroup.getKey();
                    List<OverworldLocation> dungeonList = dungeonGroup.getValue();
                    // The first call for a key stores 0; later calls replace the stored index with
                    // (index + 1) % size. So a key with three locations is visited at indices 0,
                    // 1, 2, 0, and so on. groupingBy never creates an empty group, so the modulo
                    // never divides by zero.
                    Integer dungeonIndex = dungeonIndices.merge(dungeonKey, 0, (index, __) -> (index + 1) % dungeonList.size());
                    Utils.fmlPrintln(dungeonKey + " / " + dungeonIndex);
                    // The index is always below the list size because of the modulo in the merge
                    // above.
                    OverworldLocation overworldLocation = dungeonList.get(dungeonIndex);

                    //
                    // Close previous
                    overworldLocation.reset();

                    //
                    // Set properties
                    Dungeon             newDungeon = DungeonBank.instance
                            .get(overworldLocation.dungeon.key);
                    overworldLocation.dungeon = newDungeon;
                    overworldLocation.factionId = overworldLocation.dungeon.factionId;
                    overworldLocation.setMapSeed(seed);

                    DungeonEntryDetails details = new DungeonEntryDetails();
                    details.enterLocation = overworldLocation;
                    details.autoSave = false;
                    details.isFromSave = false;

                    // Runs the next iteration once the dungeon has been entered
                    gameContext.gameStateService.enterDungeon(details, this::run);
                }
            };

            reIterationAll.run();
        }
    };
    public static ConsoleCommand    GameReset = new ConsoleCommand("re_game", "[seed or \"same\"]?")
    {
        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription()
        {
            return "Game re[set]. Starts a new game, possibly from the current's game seed or another specific\n" +
                    "seed.\n";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            GameStateService gameStateService = gameContext.gameStateService;
            OverworldData overworldData = gameContext.overworldData;

            String rngStateString = params.getStr("1");
            long rngSeed;
            // Here "same" reuses the world seed of the running game, unlike FastReset, where it
            // keeps the location's map seed.
            if (StringUtils.isEqualIgnoreCase(rngStateString, "same")) {
                rngSeed = overworldData.worldSeed;
            } else if (rngStateString != null) {
                rngSeed = Long.parseLong(rngStateString);
            } else {
                rngSeed = Utils.randSeed();
            }

            // Services are cleared before the new game is built, so the new game does not start on
            // the previous game's service state.
            gameStateService.clearServices();
            gameStateService.newGameFromSeed(rngSeed);
        }
    };
    public static ConsoleCommand    ReloadDungeons = new ConsoleCommand("rlm dungeons")
    {
        @Override
        public String getCategory()
        {
            return "Dungeon Management";
        }

        @Override
        public String getDescription()
        {
            return "Reload all files from the dungeon module.";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            LoadingContext loadingContext = new LoadingContext(gameContext);
            loadingContext.screenInfo =  gameContext.gameStateManager;
            LoadModule soundLoader = new LoadModule(new SoundsModule());
            soundLoader.start(loadingContext);
            LoadModule monsterLoader = new LoadModule(new MonstersModule());
            monsterLoader.start(loadingContext);
            LoadModule mapFeatureLoader = new LoadModule(new MapFeaturesModule());
            mapFeatureLoader.start(loadingContext);
            LoadModule dungeonLoader = new LoadModule(new DungeonModule());
            dungeonLoader.start(loadingContext);

            gameContext.notificationService.addMessage(GameContextService.L("Reloaded dungeons module"), NotificationType.Standard);

            //
            // Reset all overworld location dungeons
            MapZone         zone = ZoneCache.instance.get(gameContext.overworldData.overworldZoneId);
            for (Entity entity : zone.entities) {
                OverworldLocationComponent locationComponent = entity.overworldLocationComponent;
                if (locationComponent == null)
                    continue;

                OverworldLocation   location = locationComponent.overworldLocation;
                // Only ids above 0 are looked up in the cache. The -1 written below marks a
                // location with no generated starter floor.
                if (location.starterFloorZoneId > 0)
                    ZoneCache.instance.items.remove(location.starterFloorZoneId);
                for (Integer floorZoneId : location.floorZoneIds)
                    if (floorZoneId > 0)
                        ZoneCache.instance.items.remove(floorZoneId);
                location.starterFloorZoneId = -1;
                // The floor ids are cleared only after they have been used to evict their zones
                // from ZoneCache. Clearing first would leave those zones cached.
                location.floorZoneIds.clear();
                if (location.dungeon != null) {
                    // The dungeon is replaced by the reloaded definition of the same key, and the
                    // faction id is refreshed from it.
                    location.dungeon = DungeonBank.instance.get(location.dungeon.key);
                    location.factionId = location.dungeon.factionId;
                }
            }

            gameContext.notificationService.addMessage(GameContextService.L("Reset dungeons"), NotificationType.Standard);
        }
    };
    public static ConsoleCommand    Prosperity = new ConsoleCommand("prosperity", "[25]")
    {
        @Override
        public String getCategory()
        {
            return "Factions and Towns";
        }

        @Override
        public String getDescription()
        {
            return "Change prosperity while in a zone or at a location in the overworld [0 to 100]";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            //
            // Services
            OverworldData overworldData = gameContext.overworldData;
            ProsperityService prosperityService = gameContext.prosperityService;

            //
            // Ensure location found
            OverworldLocation           location;
            if (gameContext.isOverworld) {
                location = overworldData.getOverworldLocation(gameContext.player.getMapPosition());
            } else {
                location = overworldData.getOverworldLocation(gameContext.currentZone);
            }
            if (location == null) {
                Logger.warning("Failed to get location data");
                return;
            }

            //
            // Check for valid prosperity value
            byte                        value = (byte)params.getInt("1", -1);
            if (value < 0 || value > 100)
            {
                Logger.warning("Invalid prosperity value " + value);
                return;
            }

            //
            // Run
            location.currentProsperity = value;
            // The tier is recomputed from the new value so that the two fields stay consistent.
            location.currentProsperityTier = prosperityService.getProsperityTier(value);
        }
    };
    public static ConsoleCommand    Weariness = new ConsoleCommand("weariness", "[0.75]")
    {
        @Override
        public String getCategory()
        {
            return "Character Management";
        }

        @Override
        public String getDescription()
        {
            return "Change player weariness";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            Double          value = params.getDouble("1");
            // A missing or unparseable value leaves weariness unchanged.
            if (value != null)
                gameContext.playerWeariness = value;
        }
    };
    public static ConsoleCommand    ClearFlag = new ConsoleCommand("clearflag", "[flag]")
    {
        @Override
        public String getCategory()
        {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Clear the specified global flag";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            String flag = params.getStr("1");
            if (flag == null) {
                Logger.warning("Failed to parse flag");
                return;
            }

            gameContext.clearFlag(flag);
        }
    };
    public static ConsoleCommand    SetFlag = new ConsoleCommand("setflag", "[flag] [value]")
    {
        @Override
        public String getCategory()
        {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Set the global flag to the specified value";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            String flag = params.getStr("1");
            if (flag == null) {
                Logger.warning("Failed to parse flag");
                return;
            }
            String value = params.getStr("2");
            if (value == null) {
                Logger.warning("Failed to parse flag");
                return;
            }

            // The literal "null", in any case, clears the flag instead of storing it as a string
            // value.
            if (value.equalsIgnoreCase("null")) {
                gameContext.clearFlag(flag);
                return;
            }

            gameContext.setFlag(flag, value);
        }
    };
    public static ConsoleCommand    ReputationFor = new ConsoleCommand("reputationfor", "[faction] [10]")
    {
        @Override
        public String getCategory()
        {
            return "Factions and Towns";
        }

        @Override
        public String getDescription()
        {
            return "Set the reputation for the specified faction";
        }

        @Override
        public ArrayList<String> autoCompleteItemsToSort()
        {
            return getFactionKeysNames();
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            //
            // Services
            NotificationService         notificationService = gameContext.notificationService;
            ReputationService           reputationService = gameContext.reputationService;

            //
            // Set reputation, if it can be translated to an integer
            Integer reputationSet = params.getInt("2");
            // The number is validated before the faction is looked up, so a bad value is reported
            // even when the faction name is also wrong.
            if (reputationSet == null) {
                notificationService.addMessage("Failed to parse reputation value \'" + params.getStr("2") + "\'.", NotificationType.Warning);
                return;
            }

            //
            // Set reputation
            String                  factionStr = params.getStr("1");
            Faction                 faction = getFactionByKeyName(factionStr);
            if (faction == null)
            {
                notificationService.addMessage("Failed to set reputation, faction '" + factionStr + "' could not be found.", NotificationType.Warning);
                return;
            }
            int reputation = reputationService.getReputation(faction);
            // The service only adds deltas, so the requested absolute value is turned into a
            // change. With current reputation 30 and a request of 10, the change is -20, recorded
            // as a cheating action.
            int reputationChange = reputationSet - reputation;
            reputationService.addReputation(ReputationActionType.Cheating, faction.id, LocalizableText.T("cheating"), reputationChange);
        }
    };
    public static ConsoleCommand    Reputation = new ConsoleCommand("reputation", "[10]")
    {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Set the reputation for the current location";
        }

        @Override
        public void execute(GameContextService gameContext, Params params) {
            //
            // Services
            MapZone                     currentZone = gameContext.currentZone;
            NotificationService         notificationService = gameContext.notificationService;
            OverworldData               overworldData = gameContext.overworldData;
            ReputationService           reputationService = gameContext.reputationService;
            boolean isOverworld = gameContext.isOverworld;

            //
            // Check parameter
            Integer value = params.getInt("1");
            // The value is checked before the overworld test, so a missing value is reported even
            // in the overworld.
            if (value == null) {
                notificationService.addMessage("Please specify a valid reputation value.");
                return;
            }
            if (isOverworld) {
                notificationService.addMessage("Overworld does not have reputation.");
                return;
            }

            //
            // Get location
            OverworldLocation           location = overworldData.getOverworldLocation(currentZone);
            if (location == null) {
                notificationService.addMessage("Cannot find parent location for map zone.");
                return;
            }

            //
            // Get reputation for the located faction
            Faction                 faction = location.getControllingFaction();
            // A location without a controlling faction is skipped without any message.
            if (faction == null)
                return;
            int reputation = reputationService.getReputation(faction);
            // The requested value is absolute: with current reputation 5 and a request of 40, 35
            // is added.
            int reputationChange = value - reputation;
            reputationService.addReputation(ReputationActionType.Cheating, faction.id, LocalizableText.T("cheating"), reputationChange);
        }
    };
}
