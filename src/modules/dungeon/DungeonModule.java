/*
 * Builds the dungeon module's registration bundle. load creates one ModuleData and appends to its
 * lists: data file loaders, immediate effects, room decorators, map generation events and location
 * placements. It then returns that ModuleData to the caller. getCacheSetting and preloadFiles
 * return fixed values, and getName returns JavaScanner.M applied to a fixed string. The class has
 * no fields, so nothing is shared between calls, and each call to load yields fresh instances. The
 * only part of the context that is read is zoomSettings, which is passed to the images loader.
 */
package modules.dungeon;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.DungeonPackageFileLoader;
import dot.loading.fileloader.DungeonsFileLoader;
import dot.loading.fileloader.EncounterPackageFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.LootTablesFileLoader;
import dot.loading.fileloader.MapgenEventDefinitionsFileLoader;
import dot.loading.fileloader.MapgenInstructionsFileLoader;
import dot.loading.fileloader.RoomPackagesFileLoader;
import dot.loading.fileloader.RoomSelectionsFileLoader;

import java.util.ArrayList;

import modules.dungeon.locationPlacement.BanditFortLocationPlacement;
import modules.dungeon.locationPlacement.BanditHutsLocationPlacement;
import modules.dungeon.locationPlacement.KeepersGuildLocationPlacement;
import modules.dungeon.locationPlacement.StormbringerCampLocationPlacement;
import modules.dungeon.mapEvents.AddLootFromItemListMapEvent;
import modules.dungeon.mapEvents.AddMonsterSpawnAreaMapEvent;
import modules.dungeon.mapEvents.AddMonsterSpawnMapEvent;
import modules.dungeon.mapEvents.AddNpcMapEvent;
import modules.dungeon.mapEvents.AddRoomMapEvent;
import modules.dungeon.mapEvents.AddTempleConduitsMapEvent;
import modules.dungeon.mapEvents.AddTempleEntryMapEvent;
import modules.dungeon.mapEvents.AddTemplePlantsMapEvent;
import modules.dungeon.mapEvents.AddTempleRubbleMapEvent;
import modules.dungeon.mapEvents.AddTempleVinesMapEvent;
import modules.dungeon.mapEvents.ApplyEncountersPackageMapEvent;
import modules.dungeon.mapEvents.ApplyRoomPackageMapEvent;
import modules.dungeon.mapEvents.ClearDoorSpaceMapEvent;
import modules.dungeon.mapEvents.ClearDoorSpaceWideMapEvent;
import modules.dungeon.mapEvents.DecorateHallwaysMapEvent;
import modules.dungeon.mapEvents.DecorateRoomsMapEvent;
import modules.dungeon.mapEvents.EncounterMapEvent;
import modules.dungeon.mapEvents.ExecuteDefinedEventsBasedOnWisdomMapEvent;
import modules.dungeon.mapEvents.ExecuteDefinedEventsMapEvent;
import modules.dungeon.mapEvents.FeatureDestroyerMapEvent;
import modules.dungeon.mapEvents.FloorStyleFeatureApplicatorMapEvent;
import modules.dungeon.mapEvents.FloorVariationMapEvent;
import modules.dungeon.mapEvents.InitializeMapEvent;
import modules.dungeon.mapEvents.InsetHallwaysMapEvent;
import modules.dungeon.mapEvents.KeepersVillageRoomPlacementMapEvent;
import modules.dungeon.mapEvents.KeepersVillageRoomSelectionMapEvent;
import modules.dungeon.mapEvents.LockPlayerHouseMapEvent;
import modules.dungeon.mapEvents.LootRoomsMapEvent;
import modules.dungeon.mapEvents.MakeTreesDeadMapEvent;
import modules.dungeon.mapEvents.MarkForestDeadnessMapEvent;
import modules.dungeon.mapEvents.PerlinNoiseFloorStylerMapEvent;
import modules.dungeon.mapEvents.PlaceBushesMapEvent;
import modules.dungeon.mapEvents.PlaceCatacombWallsMapEvent;
import modules.dungeon.mapEvents.PlaceCliffsMapEvent;
import modules.dungeon.mapEvents.PlaceFeatureClumpsMapEvent;
import modules.dungeon.mapEvents.PlaceFeaturesMapEvent;
import modules.dungeon.mapEvents.PlaceFloorMapEvent;
import modules.dungeon.mapEvents.PlaceFloorRunesMapEvent;
import modules.dungeon.mapEvents.PlaceForestBotanyMapEvent;
import modules.dungeon.mapEvents.PlaceForestLakesMapEvent;
import modules.dungeon.mapEvents.PlaceForestsMapEvent;
import modules.dungeon.mapEvents.PlaceMonstersGroupMapEvent;
import modules.dungeon.mapEvents.PlaceMonstersMapEvent;
import modules.dungeon.mapEvents.PlacePlainsBotanyMapEvent;
import modules.dungeon.mapEvents.PlaceRocksMapEvent;
import modules.dungeon.mapEvents.PlaceRoomMonstersMapEvent;
import modules.dungeon.mapEvents.PlaceSparseBotanyMapEvent;
import modules.dungeon.mapEvents.PlaceSpecialFeaturesMapEvent;
import modules.dungeon.mapEvents.PlaceSurroundingFeaturesMapEvent;
import modules.dungeon.mapEvents.PlaceTorches2MapEvent;
import modules.dungeon.mapEvents.PlaceTorchesDesertCryptMapEvent;
import modules.dungeon.mapEvents.PlaceTorchesMapEvent;
import modules.dungeon.mapEvents.PlaceTownMapEvent;
import modules.dungeon.mapEvents.PlaceTownPathsMapEvent;
import modules.dungeon.mapEvents.RatSewers_MapEvent;
import modules.dungeon.mapEvents.ReplaceLootTablesMapEvent;
import modules.dungeon.mapEvents.ReplaceMapFeaturesMapEvent;
import modules.dungeon.mapEvents.ReserveBuildingSpace;
import modules.dungeon.mapEvents.RevealBuildingsMapEvent;
import modules.dungeon.mapEvents.RoomOverrideMapEvent;
import modules.dungeon.mapEvents.SelectTownEntry;
import modules.dungeon.mapEvents.SpiderNests_MapEvent;
import modules.dungeon.mapEvents.SwapFeatureMapEvent;
import modules.dungeon.mapEvents.Traps_MapEvent;
import modules.dungeon.mapEvents.city.AddCityLightPostsMapEvent;
import modules.dungeon.mapEvents.city.AddWindowsMapEvent;
import modules.dungeon.mapEvents.desert.PlaceDesertIslands;
import modules.dungeon.mapEvents.farm.AddFarmRubbleMapEvent;
import modules.dungeon.mapEvents.farm.PlaceFarmMapEvent;
import modules.dungeon.mapEvents.farm.PlaceFarmPathsMapEvent;
import modules.dungeon.mapEvents.mountain.AddMountainRubbleMapEvent;
import modules.dungeon.mapEvents.mountain.PlaceMountainBotany;
import modules.dungeon.mapEvents.mountain.PlaceMountainBushesMapEvent;
import modules.dungeon.mapEvents.mountain.PlaceMountainForestsMapEvent;
import modules.dungeon.roomDecorators.ScriptedRoomDecorator;
import modules.dungeon.roomDecorators.artifacts.CaveOfDreamsFloor1RoomDecorator;
import modules.dungeon.roomDecorators.artifacts.CaveOfDreamsFloor2GremlinsRoomDecorator;
import modules.dungeon.roomDecorators.artifacts.CaveOfDreamsFloor2RoomDecorator;
import modules.dungeon.roomDecorators.artifacts.CaveOfDreamsRitualRoomDecorator;
import modules.dungeon.roomDecorators.cave.CaveEmpty_Room;
import modules.dungeon.roomDecorators.cave.CaveLootGoldGleaming_Room;
import modules.dungeon.roomDecorators.cave.CaveLootGold_Room;
import modules.dungeon.roomDecorators.cave.CaveLootSilver_Room;
import modules.dungeon.roomDecorators.cave.CaveLoot_Room;
import modules.dungeon.roomDecorators.cave.CaveMushroom_Room;
import modules.dungeon.roomDecorators.cave.CaveStairsDown_Room;
import modules.dungeon.roomDecorators.cave.CaveStairsUp_Room;
import modules.dungeon.roomDecorators.cave.CaveStorage_Room;
import modules.dungeon.roomDecorators.cave.forest.CaveForestRockPlenty_Room;
import modules.dungeon.roomDecorators.cave.forest.CaveForestRock_Room;
import modules.dungeon.roomDecorators.cave.forest.CaveForestWaterDeep_Room;
import modules.dungeon.roomDecorators.cave.forest.CaveForestWater_Room;
import modules.dungeon.roomDecorators.cave.forest.CaveForest_Room;
import modules.dungeon.roomDecorators.cave.heat.CaveRockPlenty_Room;
import modules.dungeon.roomDecorators.cave.heat.CaveRock_Room;
import modules.dungeon.roomDecorators.cave.heat.CaveVentLoot_Room;
import modules.dungeon.roomDecorators.cave.heat.CaveVent_Room;
import modules.dungeon.roomDecorators.crypt.CryptBossRoom2;
import modules.dungeon.roomDecorators.crypt.Crypt_Boss_Room;
import modules.dungeon.roomDecorators.crypt.Crypt_Sparse_Room;
import modules.dungeon.roomDecorators.crypt.ProcessionHall_Room;
import modules.dungeon.roomDecorators.crypt.Test_Room2;
import modules.dungeon.roomDecorators.crypt.TorchRoom;
import modules.dungeon.roomDecorators.crypt.VisitorArea_Room;
import modules.dungeon.roomDecorators.dungeon.Alchemist_Room;
import modules.dungeon.roomDecorators.dungeon.Altar_Room;
import modules.dungeon.roomDecorators.dungeon.Armory_Room;
import modules.dungeon.roomDecorators.dungeon.Bandit_Boss_Room;
import modules.dungeon.roomDecorators.dungeon.Bedroom_Room;
import modules.dungeon.roomDecorators.dungeon.Boss_Room;
import modules.dungeon.roomDecorators.dungeon.DungeonCave_Room;
import modules.dungeon.roomDecorators.dungeon.DungeonLootGoldT1;
import modules.dungeon.roomDecorators.dungeon.DungeonLootGoldT2;
import modules.dungeon.roomDecorators.dungeon.FillHolesNoDoors_Room;
import modules.dungeon.roomDecorators.dungeon.FillHoles_Room;
import modules.dungeon.roomDecorators.dungeon.FillIslandNoDoors_Room;
import modules.dungeon.roomDecorators.dungeon.FillIsland_Room;
import modules.dungeon.roomDecorators.dungeon.FillPillarsNoDoors_Room;
import modules.dungeon.roomDecorators.dungeon.FillPillars_Room;
import modules.dungeon.roomDecorators.dungeon.GreatHall_Room;
import modules.dungeon.roomDecorators.dungeon.Hallway_Room;
import modules.dungeon.roomDecorators.dungeon.Infirmary_Room;
import modules.dungeon.roomDecorators.dungeon.Kitchen_Room;
import modules.dungeon.roomDecorators.dungeon.Library_Room;
import modules.dungeon.roomDecorators.dungeon.SpiderCells_Room;
import modules.dungeon.roomDecorators.dungeon.StairsDownNoDoors_Room;
import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUpNoDoors_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;
import modules.dungeon.roomDecorators.dungeon.StarterLoot_Room;
import modules.dungeon.roomDecorators.dungeon.Starter_Room;
import modules.dungeon.roomDecorators.dungeon.Storage_Room;
import modules.dungeon.roomDecorators.dungeon.Test_Room;
import modules.dungeon.roomDecorators.dungeon.Wizard_Boss_Room;
import modules.dungeon.roomDecorators.farm.CabbageFieldRoomDecorator;
import modules.dungeon.roomDecorators.farm.CarrotFieldRoomDecorator;
import modules.dungeon.roomDecorators.farm.FarmBarnRoomDecorator;
import modules.dungeon.roomDecorators.farm.FarmHaybaleRoomDecorator;
import modules.dungeon.roomDecorators.farm.FarmHaybaleSmallRoomDecorator;
import modules.dungeon.roomDecorators.farm.OnionFieldRoomDecorator;
import modules.dungeon.roomDecorators.farm.PotatoFieldRoomDecorator;
import modules.dungeon.roomDecorators.farm.TomatoFieldRoomDecorator;
import modules.dungeon.roomDecorators.farm.WheatFieldRoomDecorator;
import modules.dungeon.roomDecorators.fort.BanditBedroomRoomDecorator;
import modules.dungeon.roomDecorators.fort.BanditDiningHallRoomDecorator;
import modules.dungeon.roomDecorators.fort.BanditFortBossRoomDecorator;
import modules.dungeon.roomDecorators.fort.BanditStorageRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersCenterTreeDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersGuildHouseRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersOutsideClothesDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersTraderRoomDecorator;
import modules.dungeon.roomDecorators.moreld.MoreldCaptainQuarters_Room;
import modules.dungeon.roomDecorators.moreld.MoreldQuarters_Room;
import modules.dungeon.roomDecorators.moreld.MoreldStorage_Room;
import modules.dungeon.roomDecorators.sagohai.ArtifactsQuestResetOraculum;
import modules.dungeon.roomDecorators.sagohai.ArtifactsQuestUnlockCellarDoor;
import modules.dungeon.roomDecorators.sagohai.SagohaiCellarRoomDecorator;
import modules.dungeon.roomDecorators.sagohai.SagohaiHouseRoomDecorator;
import modules.dungeon.roomDecorators.sagohai.UnlockSagohaiHouseIfQuestStarted;
import modules.dungeon.roomDecorators.sanctum.SanctumAlchemist;
import modules.dungeon.roomDecorators.sanctum.SanctumAntechamber1;
import modules.dungeon.roomDecorators.sanctum.SanctumArena;
import modules.dungeon.roomDecorators.sanctum.SanctumBarracks1;
import modules.dungeon.roomDecorators.sanctum.SanctumBarracks2;
import modules.dungeon.roomDecorators.sanctum.SanctumBarracks3;
import modules.dungeon.roomDecorators.sanctum.SanctumBoss;
import modules.dungeon.roomDecorators.sanctum.SanctumCaeluthenFloor1RoomDecorator;
import modules.dungeon.roomDecorators.sanctum.SanctumCenacle;
import modules.dungeon.roomDecorators.sanctum.SanctumClassroom;
import modules.dungeon.roomDecorators.sanctum.SanctumCommon;
import modules.dungeon.roomDecorators.sanctum.SanctumDiningHall;
import modules.dungeon.roomDecorators.sanctum.SanctumIntersection1;
import modules.dungeon.roomDecorators.sanctum.SanctumLibrary;
import modules.dungeon.roomDecorators.sanctum.SanctumLoot;
import modules.dungeon.roomDecorators.sanctum.SanctumMoribundScale;
import modules.dungeon.roomDecorators.sanctum.SanctumRuinsLargeCircle;
import modules.dungeon.roomDecorators.sanctum.SanctumRuinsPillars;
import modules.dungeon.roomDecorators.sanctum.SanctumRuinsPlus;
import modules.dungeon.roomDecorators.sanctum.SanctumVoidEye1;
import modules.dungeon.roomDecorators.sanctum.SanctumVoidEye2;
import modules.dungeon.roomDecorators.temple.DurankiCaveEntranceRoomDecorator;
import modules.dungeon.roomDecorators.temple.TempleAralluCenterRoom;
import modules.dungeon.roomDecorators.temple.TempleBedroom1Decorator;
import modules.dungeon.roomDecorators.temple.TempleBedroom2Decorator;
import modules.dungeon.roomDecorators.temple.TempleBedroom3Decorator;
import modules.dungeon.roomDecorators.temple.TempleBedroom4Decorator;
import modules.dungeon.roomDecorators.temple.TempleBedroomStandardDecorator;
import modules.dungeon.roomDecorators.temple.TempleChampionRoomDecorator;
import modules.dungeon.roomDecorators.temple.TempleCrystalDecorator;
import modules.dungeon.roomDecorators.temple.TempleCrystalGrower;
import modules.dungeon.roomDecorators.temple.TempleDark1Decorator;
import modules.dungeon.roomDecorators.temple.TempleEnchantingDecorator;
import modules.dungeon.roomDecorators.temple.TempleEntryStairsUpDecorator;
import modules.dungeon.roomDecorators.temple.TempleFactoryFountainDecorator;
import modules.dungeon.roomDecorators.temple.TempleFountainDecorator;
import modules.dungeon.roomDecorators.temple.TempleHallway;
import modules.dungeon.roomDecorators.temple.TempleHallway2;
import modules.dungeon.roomDecorators.temple.TempleHallwayNoSize;
import modules.dungeon.roomDecorators.temple.TempleHunterSpawnDecorator;
import modules.dungeon.roomDecorators.temple.TempleInnerEnchantPoolDecorator;
import modules.dungeon.roomDecorators.temple.TempleInnerFactory;
import modules.dungeon.roomDecorators.temple.TempleInnerStairsDownDecorator;
import modules.dungeon.roomDecorators.temple.TempleInnerStairsUpDecorator;
import modules.dungeon.roomDecorators.temple.TempleLandingDecorator;
import modules.dungeon.roomDecorators.temple.TempleLibraryDecorator;
import modules.dungeon.roomDecorators.temple.TempleLobby2Decorator;
import modules.dungeon.roomDecorators.temple.TempleLobbyDecorator;
import modules.dungeon.roomDecorators.temple.TempleLootDecorator;
import modules.dungeon.roomDecorators.temple.TempleMachine2Decorator;
import modules.dungeon.roomDecorators.temple.TempleMachine3BigDecorator;
import modules.dungeon.roomDecorators.temple.TempleMachine4Decorator;
import modules.dungeon.roomDecorators.temple.TempleMachine5Decorator;
import modules.dungeon.roomDecorators.temple.TempleMeeting2Decorator;
import modules.dungeon.roomDecorators.temple.TempleMeetingDecorator;
import modules.dungeon.roomDecorators.temple.TempleNullSpawnerDecorator;
import modules.dungeon.roomDecorators.temple.TempleOpenWater;
import modules.dungeon.roomDecorators.temple.TemplePlantRoom2Decorator;
import modules.dungeon.roomDecorators.temple.TemplePlantRoomDecorator;
import modules.dungeon.roomDecorators.temple.TempleSparseRoom;
import modules.dungeon.roomDecorators.temple.TempleStarterLootDecorator;
import modules.dungeon.roomDecorators.temple.TempleStarterOrbDecorator;
import modules.dungeon.roomDecorators.temple.TempleStorageDecorator;
import modules.dungeon.roomDecorators.temple.TempleWorkbenchDecorator;
import modules.dungeon.roomDecorators.temple.bugs.TempleBugsDecorator;
import modules.dungeon.roomDecorators.temple.bugs.TempleTrahasisArtifactRoom;
import modules.dungeon.roomDecorators.town.ApothecaryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.ArcheryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BakeryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithArmoryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithBladesShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithBludgeonsShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BookShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BotanyShopRoomDecorator;
import modules.dungeon.roomDecorators.town.ButcherShopRoomDecorator;
import modules.dungeon.roomDecorators.town.ClothingShopRoomDecorator;
import modules.dungeon.roomDecorators.town.FightmasterShopRoomDecorator;
import modules.dungeon.roomDecorators.town.GeneralStoreShopRoomDecorator;
import modules.dungeon.roomDecorators.town.GovernorHouseRoomDecorator;
import modules.dungeon.roomDecorators.town.GrocerShopRoomDecorator;
import modules.dungeon.roomDecorators.town.InnPlayerRoomDecorator;
import modules.dungeon.roomDecorators.town.InnRoomDecorator;
import modules.dungeon.roomDecorators.town.MarketplaceShopRoomDecorator;
import modules.dungeon.roomDecorators.town.MedicineShopRoomDecorator;
import modules.dungeon.roomDecorators.town.PlayerHouseRoomDecorator;
import modules.dungeon.roomDecorators.town.PotionShopRoomDecorator;
import modules.dungeon.roomDecorators.town.VarietyShopRoomDecorator;
import modules.dungeon.roomDecorators.town.WeaponMakersRoomDecorator;
import modules.dungeon.roomDecorators.town.special.CollectorHouseRoomDecorator;
import modules.dungeon.roomDecorators.town.special.WoodcutterHouseRoomDecorator;
import modules.factions.durankirefugees.decorators.TempleDurankiBedroomNote;
import modules.factions.durankirefugees.decorators.TempleDurankiConfusionRoom;
import modules.factions.durankirefugees.decorators.TempleDurankiFloor1DialogRoom;
import modules.factions.durankirefugees.decorators.TempleDurankiFloor2DialogRoom;
import modules.factions.durankirefugees.decorators.TempleDurankiFloor3DialogRoom;
import modules.factions.durankirefugees.decorators.TempleDurankiKitchenRoom;
import modules.factions.durankirefugees.decorators.TempleDurankiLobbyRoom;
import modules.factions.durankirefugees.decorators.TempleDurankiStairsUpBlocked;
import modules.factions.durankirefugees.decorators.TempleEssenceConduitHorizontalCorridor;
import modules.factions.durankirefugees.decorators.TempleEssenceConduitHorizontalCorridorEasy;
import modules.factions.durankirefugees.decorators.TempleEssenceConduitHorizontalCorridorHard;
import modules.factions.durankirefugees.decorators.TempleEssenceConduitVerticalCorridor;
import modules.factions.durankirefugees.decorators.TempleEssenceConduitVerticalCorridorMedium;
import modules.factions.durankirefugees.decorators.TempleNorthTreasureTrap;
import modules.factions.durankirefugees.decorators.TempleNullBouncerChamber;
import modules.factions.durankirefugees.decorators.TempleTorchCrossroads;
import modules.factions.durankirefugees.decorators.TempleTorchHorizontalCorridor;
import modules.factions.durankirefugees.decorators.TempleTorchHorizontalCorridorEasy;
import modules.factions.durankirefugees.decorators.TempleTorchHorizontalCorridorMedium;
import modules.factions.durankirefugees.decorators.TempleTorchInvertedT;
import modules.factions.durankirefugees.decorators.TempleTorchVerticalCorridor;
import modules.factions.durankirefugees.decorators.TempleTorchVerticalCorridorEasy;
import modules.factions.durankirefugees.decorators.TempleTorchVerticalCorridorHard;
import modules.factions.durankirefugees.decorators.TempleTreasureEasyTrap;
import modules.factions.durankirefugees.decorators.TempleTreasureNoTrap;
import modules.factions.durankirefugees.decorators.TempleTreasureTrap;

/**
 * Registers everything the dungeon module contributes: data files to parse, quest effects applied
 * immediately, room decorators, map generation events and location placements. Every entry is a
 * new object created inside load. Adding a feature means adding its instance to the matching list
 * in that method.
 */
public class DungeonModule implements IModuleLoader {
    /**
     * The cache setting reads no state and takes no input, so every call returns the same Standard
     * constant. This method is the single place where the module's caching choice is made.
     */
    @Override
    public ModuleCacheSetting getCacheSetting() {
        return ModuleCacheSetting.Standard;
    }

    /**
     * getName takes no arguments and reads no fields, so the fixed string handed to M is its only
     * input. Renaming the module means changing that argument, because the caller receives M's
     * return value rather than the literal.
     */
    @Override
    public String getName() {
        // The display name passes through JavaScanner.M from the localization package instead of
        // being returned as a raw string.
        return JavaScanner.M("Dungeons");
    }

    /**
     * The context parameter is not read here. Every file this module needs is added in load
     * instead, so preloading anything would mean building and returning an ArrayList from this
     * method.
     */
    @Override
    public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
        // Returns null, not an empty list, so this module asks for nothing to be preloaded. A
        // caller of preloadFiles has to treat null as "nothing to preload" rather than iterate
        // over the result.
        return null;
    }

    /**
     * context is read only for zoomSettings, which goes to the images loader. Every other loader
     * gets a fixed absolute path, so the rest of the module data does not vary with the context.
     */
    @Override
    public ModuleData load(GameContextService context) {
        // A fresh ModuleData is built on every call and filled through its public lists: files,
        // immediateEffects, roomDecorators, mapgenEvents and locationPlacements. The module keeps
        // no state of its own, so two calls to load give two separate sets of loader, effect and
        // decorator instances.
        ModuleData moduleData = new ModuleData();

        // Load images file
        moduleData.files.add(new ImagesFileLoader("/modules/dungeon/data/images.xml", context.zoomSettings));

        // Load encounters files
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/bandits/banditEncounters.xml"));
        // Encounter files are added well before their encounter package files.
        // caveEncounterPackages.xml appears only in the cave group further down, and the bandit
        // file just above pairs the same way with banditEncounterPackages.xml.
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/caves/caveEncounters.xml"));
        // The Moreld encounters file pairs by name with moreldEncounterPackages.xml in the Moreld
        // group below, the same encounters-first placement the bandit and cave files follow.
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/moreld/moreldEncounters.xml"));
        // The shared encounter file lives under data/shared, the folder that also holds the
        // encounter, plant and town map event definition files added a little further on.
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/shared/encounters.xml"));
        // The heat and forest cave encounters are loaded here with the other encounter files,
        // apart from their encounter packages further down.
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/caves/heat/caveHeatEncounters.xml"));
        // The forest cave encounters pair by name with caveForestEncounterPackages.xml, which is
        // added in the forest cave run of the cave group.
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/caves/forest/caveForestEncounters.xml"));

        // Generic loot tables
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/chest_t1.xml"));
        // More loot tables are added later with their own groups: bandit, starter and temple.
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/chest_t1_big.xml"));
        // chest_t1 and chest_t1_big are separate files, each given its own LootTablesFileLoader,
        // so any new chest variant file needs its own add call too.
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/chest_t2_big.xml"));
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/chest_silver.xml"));
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/chest_marauders.xml"));
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/chest_desert.xml"));
        // lootTables.xml closes the generic loot group. Every path string in this method starts
        // with /modules/dungeon/data, so all files are addressed from that one root, and moving
        // the folder means editing each string.
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/loottables/lootTables.xml"));

        // Map events
        moduleData.files.add(new MapgenEventDefinitionsFileLoader("/modules/dungeon/data/shared/encounterMapEventDefinitions.xml"));
        // Shared map event definitions. Biome and cave definitions are added further down with
        // their groups.
        moduleData.files.add(new MapgenEventDefinitionsFileLoader("/modules/dungeon/data/shared/plantMapEventDefinitions.xml"));
        // The town map event definitions are loaded here. The town room packages, town mapgen
        // instructions and town dungeons are appended only after the first run of room decorators.
        moduleData.files.add(new MapgenEventDefinitionsFileLoader("/modules/dungeon/data/shared/townMapEventDefinitions.xml"));

        // Shop files
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/general_store.xml"));
        // Every shop file goes through the generic DataFileLoader, one call per shop.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/variety_store.xml"));
        // Each shop path is a plain string with no extra arguments, so the generic loader receives
        // nothing but the path for any shop.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/inn_keeper.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/scribe.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/smithy.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/clothier.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/armorer.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/archery_supplies.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/bladesmith.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/hammersmith.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/fightmaster.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/butcher.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/supermarket.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/grocer.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/bakery.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/apothecary.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/pharmacy.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/potion_seller.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/botanist.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/farmer.xml"));
        // The six keepers_ shop files sit together. The keepers group also has room decorators, a
        // mapgen instructions file, a dungeons file, two village map events and a location
        // placement elsewhere in load, so a keepers change can touch several lists.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/keepers_variety_store.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/keepers_staffsmith.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/keepers_food_merchant.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/keepers_healer.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/keepers_robes.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/keepers_enchanter.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/weapon_maker.xml"));
        // The three elite_guard shop files follow one another and, like every other shop, go
        // through DataFileLoader with only a path.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/elite_guard_armory.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/elite_guard_aridax.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/elite_guard_stonewardens.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/shops/gidley_furniture.xml"));

        // Load room packages
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/roomPackages.xml"));
        // The bandit loot tables sit with the room packages, directly ahead of the bandit room
        // packages, encounter packages, mapgen instructions and dungeons.
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/bandits/banditLootTables.xml"));
        // The bandit room packages come after the shared roomPackages.xml and the bandit loot
        // tables, which keeps the bandit group's own files in one unbroken run.
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/bandits/banditRoomPackages.xml"));
        // The bandit encounter packages are added here, far from banditEncounters.xml, which was
        // loaded near the top of the method.
        moduleData.files.add(new EncounterPackageFileLoader("/modules/dungeon/data/bandits/banditEncounterPackages.xml"));
        // Every MapgenInstructionsFileLoader in load is followed directly by a DungeonsFileLoader.
        // The bandit, cave, heat, forest, Moreld, town, keepers, test and event groups all keep
        // that pairing.
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/bandits/banditMapgenInstructions.xml"));
        // Within each group the DungeonsFileLoader entry comes last, after the room selections,
        // room packages, encounter packages and mapgen instructions beside it. The cave, moreld,
        // sanctum and temple groups keep the same order.
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/bandits/banditDungeons.xml"));

        // Desert crypt
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/desertCryptLootTables.xml"));
        // Desert crypt data, including its loot tables, goes through the generic DataFileLoader
        // rather than LootTablesFileLoader. desertCryptDungeon.xml is added after the floor files.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/desertDungeonOld.xml"));
        // The desert floor files sit one folder deeper, under desert/standard, while the crypt's
        // loot tables, old dungeon file and dungeon file sit directly under desert.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/standard/desertCryptDeepFloor.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/standard/desertCryptBasicFloor.xml"));
        // The boss floor file shares its area name with the desert_crypt_boss_firepit and
        // desert_crypt_boss_side scripted decorator keys registered later.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/standard/desertCryptBossFloor.xml"));
        // The crematorium floor shares its name with the desert_crypt_crematorium scripted
        // decorator key in the Crypt section of the room decorators.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/standard/desertCryptCrematoriumFloor.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/desert/desertCryptDungeon.xml"));

        // Biomes
        moduleData.files.add(new MapgenEventDefinitionsFileLoader("/modules/dungeon/data/biomes/biomeMapEventDefinitions.xml"));
        // Biome files use the generic DataFileLoader. Only the biome map event definitions above
        // get the typed MapgenEventDefinitionsFileLoader.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/biomes/desert.xml"));
        // The biome data covers desert, forest, mountain and plains. Map events registered later,
        // such as PlaceForestsMapEvent, PlacePlainsBotanyMapEvent, PlaceMountainBotany and
        // PlaceDesertIslands, carry the same biome names.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/biomes/forest.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/biomes/mountain.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/biomes/plains.xml"));

        // Sanctum
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/sanctum/loot/shared/*"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/sanctum/loot/*"));
        // Sanctum floors use DungeonPackageFileLoader. The Caeluthen Floor1 package shares its
        // name with SanctumCaeluthenFloor1RoomDecorator, which is registered in the Sanctum
        // section of the room decorators.
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/caeluthen/sanctumCaeluthenFloor1.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/caeluthen/sanctumCaeluthenFloor2.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/standard/sanctumStandardFloorBoss.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/standard/sanctumStandardFloorEntry.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/standard/sanctumStandardFloorAcademy.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/standard/sanctumStandardFloorQuarters.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/sanctum/standard/sanctumStandardFloorTest.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/sanctum/sanctumDungeons.xml"));

        // Load caves
        moduleData.files.add(new RoomSelectionsFileLoader("/modules/dungeon/data/caves/caveRoomSelection.xml"));
        // RoomSelectionsFileLoader is used only in the three cave runs, base, heat and forest, and
        // in each of them the room selection file comes first.
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/caves/caveRoomPackages.xml"));
        moduleData.files.add(new EncounterPackageFileLoader("/modules/dungeon/data/caves/caveEncounterPackages.xml"));
        // The cave map event definitions sit between the cave encounter packages and the cave
        // mapgen instructions. Every other definitions file is in the shared or biome sections.
        moduleData.files.add(new MapgenEventDefinitionsFileLoader("/modules/dungeon/data/caves/caveMapEventDefinitions.xml"));
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/caves/caveMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/caves/caveDungeons.xml"));
        // The heat and forest cave variants repeat the base cave sequence with their own files:
        // room selection, room packages, encounter packages, mapgen instructions, then dungeons.
        // Only the base cave group adds map event definitions.
        moduleData.files.add(new RoomSelectionsFileLoader("/modules/dungeon/data/caves/heat/caveHeatRoomSelection.xml"));
        // The heat variant has its own room packages. The CaveVent_Room, CaveVentLoot_Room,
        // CaveRock_Room and CaveRockPlenty_Room decorators come from the matching cave.heat
        // decorator package.
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/caves/heat/caveHeatRoomPackages.xml"));
        moduleData.files.add(new EncounterPackageFileLoader("/modules/dungeon/data/caves/heat/caveHeatEncounterPackages.xml"));
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/caves/heat/caveHeatMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/caves/heat/caveHeatDungeons.xml"));
        moduleData.files.add(new RoomSelectionsFileLoader("/modules/dungeon/data/caves/forest/caveForestRoomSelection.xml"));
        // The forest cave room decorators from cave.forest are registered later in the second
        // general decorator block: CaveForest_Room plus its water, deep water, rock and plenty
        // rock variants.
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/caves/forest/caveForestRoomPackages.xml"));
        moduleData.files.add(new EncounterPackageFileLoader("/modules/dungeon/data/caves/forest/caveForestEncounterPackages.xml"));
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/caves/forest/caveForestMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/caves/forest/caveForestDungeons.xml"));

        // Moreld
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/moreld/moreldRoomPackages.xml"));
        // The Moreld group has no room selection or map event definitions file and starts from
        // room packages. Its three decorators appear in the second general decorator block:
        // captain quarters, storage and quarters.
        moduleData.files.add(new EncounterPackageFileLoader("/modules/dungeon/data/moreld/moreldEncounterPackages.xml"));
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/moreld/moreldMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/moreld/moreldDungeons.xml"));

        // Load starter dungeon files
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/starter/starterLootTables.xml"));

        // Temple files
        moduleData.files.add(new EncountersFileLoader("/modules/dungeon/data/temple/templeEncounters.xml"));
        // The temple encounter packages follow the temple encounters file directly, unlike the
        // bandit, cave and Moreld groups, whose encounters files sit near the top of load.
        moduleData.files.add(new EncounterPackageFileLoader("/modules/dungeon/data/temple/templeEncounterPackages.xml"));
        // The temple loot tables are the last LootTablesFileLoader entry in load. The starter loot
        // tables just above are the only loot group between the desert and temple sections.
        moduleData.files.add(new LootTablesFileLoader("/modules/dungeon/data/temple/templeLootTables.xml"));
        // The temple floor packages are grouped by folder: four Ineo floors, four Trahasis floors,
        // five Arallu floors, the Duranki files, then the standard floors. Each folder's files are
        // kept together in one run.
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/ineo/templeIneoFloor1.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/ineo/templeIneoFloor2.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/ineo/templeIneoFloor3.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/ineo/templeIneoFloor4.xml"));
        // The Trahasis floors share their name with TempleTrahasisArtifactRoom, which is
        // registered among the temple room decorators from the temple.bugs package.
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/trahasis/templeTrahasisFloor1.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/trahasis/templeTrahasisFloor2.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/trahasis/templeTrahasisFloor3.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/trahasis/templeTrahasisFloor4.xml"));
        // Arallu has five floor packages, one more than Ineo or Trahasis. Its rooms also appear as
        // the temple_arallu_ scripted decorator keys and as TempleAralluCenterRoom.
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/arallu/templeAralluFloor1.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/arallu/templeAralluFloor2.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/arallu/templeAralluFloor3.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/arallu/templeAralluFloor4.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/arallu/templeAralluFloor5.xml"));
        // The Duranki cave entrance package shares its name with DurankiCaveEntranceRoomDecorator,
        // which is imported from roomDecorators.temple. The other Duranki room decorators come
        // from the durankirefugees faction package.
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/duranki/templeDurankiCaveEntrance.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/duranki/templeDurankiFloor1.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/duranki/templeDurankiFloor3.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/temple/duranki/templeDurankiFloor2.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/duranki/templeDurankiFloor4.xml"));
        // The standard temple floors carry Easy, Hard or Loot in their names rather than a temple
        // name, and they close the floor list before templeDungeons.xml.
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/standard/templeEasyCorridorFloor.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/standard/templeEasyEntryFloor.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/standard/templeEasyStorageFloor.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/standard/templeHardFactoryFloor.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/standard/templeHardOpenFloor.xml"));
        moduleData.files.add(new DungeonPackageFileLoader("/modules/dungeon/data/temple/standard/templeLootFloor.xml"));

        // templeDungeons.xml is added only after every temple floor package listed above it,
        // following the packages-then-dungeons order of the other groups.
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/temple/templeDungeons.xml"));

        // Artifacts
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/artifacts/sagohai_house.xml"));
        // sagohai_house.xml shares its name with SagohaiHouseRoomDecorator and with the
        // UnlockSagohaiHouseIfQuestStarted immediate effect, so a change to that house may touch
        // all three registrations.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/artifacts/sagohai_cellar.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/artifacts/cave_of_dreams_floor1.xml"));
        // Floor 2 of the cave of dreams has only this one data file, but two room decorators are
        // registered for it: CaveOfDreamsFloor2RoomDecorator and
        // CaveOfDreamsFloor2GremlinsRoomDecorator.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/artifacts/cave_of_dreams_floor2.xml"));
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/artifacts/cave_of_dreams_ritual.xml"));
        // cave_of_dreams.xml comes after its two floor files and its ritual file, the same
        // parts-before-whole order the dungeon groups use.
        moduleData.files.add(new DataFileLoader("/modules/dungeon/data/artifacts/cave_of_dreams.xml"));

        // Immediate effects
        moduleData.immediateEffects.add(new UnlockSagohaiHouseIfQuestStarted());
        // Immediate effects are objects rather than files. All three belong to the artifacts
        // quest, whose data files are added just above.
        moduleData.immediateEffects.add(new ArtifactsQuestUnlockCellarDoor());
        // These three objects are the only entries this module adds to immediateEffects.
        // ArtifactsQuestUnlockCellarDoor shares the cellar subject with sagohai_cellar.xml and
        // SagohaiCellarRoomDecorator.
        moduleData.immediateEffects.add(new ArtifactsQuestResetOraculum());

        // Room decorators
        moduleData.roomDecorators.add(new TempleBedroom1Decorator());
        // The temple decorators open the roomDecorators list, so they come before every general
        // decorator added later. Numbered variants such as Bedroom1 to Bedroom4 are separate
        // classes, each with its own add call.
        moduleData.roomDecorators.add(new TempleBedroom2Decorator());
        moduleData.roomDecorators.add(new TempleBedroom3Decorator());
        moduleData.roomDecorators.add(new TempleBedroom4Decorator());
        moduleData.roomDecorators.add(new TempleMeetingDecorator());
        moduleData.roomDecorators.add(new TempleMeeting2Decorator());
        // The inner stairs down and up decorators are distinct from TempleEntryStairsUpDecorator
        // and from the general StairsUp_Room and StairsDown_Room, so each kind of temple staircase
        // has its own class.
        moduleData.roomDecorators.add(new TempleInnerStairsDownDecorator());
        moduleData.roomDecorators.add(new TempleInnerStairsUpDecorator());
        // TempleInnerFactory shares a factory name with templeHardFactoryFloor.xml,
        // TempleFactoryFountainDecorator and the temple_storage_factory and temple_arallu_factory
        // scripted keys. Each of these is a separate registration.
        moduleData.roomDecorators.add(new TempleInnerFactory());
        moduleData.roomDecorators.add(new TempleLobbyDecorator());
        moduleData.roomDecorators.add(new TempleLobby2Decorator());
        moduleData.roomDecorators.add(new TempleEntryStairsUpDecorator());
        moduleData.roomDecorators.add(new TempleLandingDecorator());
        // TempleHallway and TempleHallway2 sit together here, while TempleHallwayNoSize, a third
        // class, is added further down this run.
        moduleData.roomDecorators.add(new TempleHallway());
        moduleData.roomDecorators.add(new TempleHallway2());
        moduleData.roomDecorators.add(new TempleStorageDecorator());
        moduleData.roomDecorators.add(new TempleLibraryDecorator());
        moduleData.roomDecorators.add(new TemplePlantRoomDecorator());
        moduleData.roomDecorators.add(new TemplePlantRoom2Decorator());
        moduleData.roomDecorators.add(new TempleEnchantingDecorator());
        moduleData.roomDecorators.add(new TempleLootDecorator());
        moduleData.roomDecorators.add(new TempleFountainDecorator());
        // The temple starter loot and starter orb decorators are registered apart from
        // StarterLoot_Room and Starter_Room, which belong to the general dungeon block.
        moduleData.roomDecorators.add(new TempleStarterLootDecorator());
        moduleData.roomDecorators.add(new TempleStarterOrbDecorator());
        moduleData.roomDecorators.add(new TempleHallwayNoSize());
        moduleData.roomDecorators.add(new TempleDark1Decorator());
        moduleData.roomDecorators.add(new TempleWorkbenchDecorator());
        moduleData.roomDecorators.add(new TempleOpenWater());
        moduleData.roomDecorators.add(new TempleMachine2Decorator());
        // TempleCrystalGrower sits among the machine decorators. TempleCrystalDecorator, a
        // separate class, follows Machine5.
        moduleData.roomDecorators.add(new TempleCrystalGrower());
        moduleData.roomDecorators.add(new TempleMachine3BigDecorator());
        moduleData.roomDecorators.add(new TempleMachine4Decorator());
        moduleData.roomDecorators.add(new TempleMachine5Decorator());
        moduleData.roomDecorators.add(new TempleCrystalDecorator());
        moduleData.roomDecorators.add(new TempleHunterSpawnDecorator());
        moduleData.roomDecorators.add(new TempleFactoryFountainDecorator());
        // TempleNullSpawnerDecorator is a different class from TempleNullBouncerChamber, which
        // comes from the faction package further down.
        moduleData.roomDecorators.add(new TempleNullSpawnerDecorator());
        // TempleBugsDecorator and TempleTrahasisArtifactRoom, added three lines below, are the two
        // decorators imported from temple.bugs.
        moduleData.roomDecorators.add(new TempleBugsDecorator());
        // CollectorHouseRoomDecorator and WoodcutterHouseRoomDecorator come from town.special, not
        // from the temple package, even though they sit inside the temple run.
        moduleData.roomDecorators.add(new CollectorHouseRoomDecorator());
        moduleData.roomDecorators.add(new WoodcutterHouseRoomDecorator());
        moduleData.roomDecorators.add(new TempleTrahasisArtifactRoom());
        moduleData.roomDecorators.add(new TempleInnerEnchantPoolDecorator());
        moduleData.roomDecorators.add(new TempleAralluCenterRoom());
        moduleData.roomDecorators.add(new TempleSparseRoom());
        // TempleBedroomStandardDecorator is a separate class from the numbered TempleBedroom1 to 4
        // decorators at the top of this run.
        moduleData.roomDecorators.add(new TempleBedroomStandardDecorator());
        // This is the one Duranki decorator imported from roomDecorators.temple. Every other
        // Duranki decorator in load comes from the durankirefugees faction package.
        moduleData.roomDecorators.add(new DurankiCaveEntranceRoomDecorator());
        
        // These torch and essence conduit corridor decorators come from
        // modules.factions.durankirefugees.decorators, not from this module's own packages, yet
        // they are registered here with the temple decorators.
        moduleData.roomDecorators.add(new TempleTorchHorizontalCorridor());
        moduleData.roomDecorators.add(new TempleTorchVerticalCorridor());
        // Horizontal, vertical and crossroads torch corridors form the base set. The Easy, Medium
        // and Hard variants below are separate classes added alongside them, and none of them
        // takes the place of a base class.
        moduleData.roomDecorators.add(new TempleTorchCrossroads());
        
        moduleData.roomDecorators.add(new TempleEssenceConduitHorizontalCorridor());
        // The essence conduit base corridors come in horizontal and vertical forms only. No
        // conduit crossroads or T layout is registered.
        moduleData.roomDecorators.add(new TempleEssenceConduitVerticalCorridor());
        
        moduleData.roomDecorators.add(new TempleTorchHorizontalCorridorEasy());
        // The torch difficulty variants differ by direction: horizontal has Easy and Medium, while
        // vertical has Easy and Hard. A difficulty that exists for one direction does not imply a
        // class for the other.
        moduleData.roomDecorators.add(new TempleTorchHorizontalCorridorMedium());
        moduleData.roomDecorators.add(new TempleTorchVerticalCorridorEasy());
        moduleData.roomDecorators.add(new TempleTorchVerticalCorridorHard());
        // TempleTorchInvertedT is the only T-shaped torch layout registered, next to the single
        // crossroads class.
        moduleData.roomDecorators.add(new TempleTorchInvertedT());
        
        moduleData.roomDecorators.add(new TempleEssenceConduitHorizontalCorridorEasy());
        // The conduit variants split the same way: horizontal has Easy and Hard, and vertical has
        // only Medium.
        moduleData.roomDecorators.add(new TempleEssenceConduitHorizontalCorridorHard());
        moduleData.roomDecorators.add(new TempleEssenceConduitVerticalCorridorMedium());
        
        // The Duranki dialog, kitchen, lobby, trap and treasure decorators below also come from
        // the faction package, not from roomDecorators.temple.
        moduleData.roomDecorators.add(new TempleDurankiFloor1DialogRoom());
        moduleData.roomDecorators.add(new TempleDurankiFloor2DialogRoom());
        moduleData.roomDecorators.add(new TempleDurankiFloor3DialogRoom());
        moduleData.roomDecorators.add(new TempleDurankiKitchenRoom());
        moduleData.roomDecorators.add(new TempleDurankiConfusionRoom());
        moduleData.roomDecorators.add(new TempleDurankiBedroomNote());
        moduleData.roomDecorators.add(new TempleDurankiLobbyRoom());
        // TempleDurankiStairsUpBlocked is separate from the temple inner and entry stairs
        // decorators registered above.
        moduleData.roomDecorators.add(new TempleDurankiStairsUpBlocked());
        moduleData.roomDecorators.add(new TempleNullBouncerChamber());
        // The four treasure decorators are trap, no trap, easy trap and north trap, each a
        // separate class registered once.
        moduleData.roomDecorators.add(new TempleTreasureTrap());
        moduleData.roomDecorators.add(new TempleTreasureNoTrap());
        moduleData.roomDecorators.add(new TempleTreasureEasyTrap());
        moduleData.roomDecorators.add(new TempleNorthTreasureTrap());
        
        // Farm
        moduleData.roomDecorators.add(new FarmHaybaleRoomDecorator());
        // The small haybale variant is its own class. Both haybale decorators are added here,
        // apart from the crop field and barn decorators in the farm block near the end.
        moduleData.roomDecorators.add(new FarmHaybaleSmallRoomDecorator());

        // Arallu
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_arallu_factory"));
        // ScriptedRoomDecorator is one class reused for many rooms. Each instance differs only by
        // the string key passed to it, so every key needs its own add call.
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_arallu_lobby"));
        // The Arallu keys share the temple_arallu_ prefix. More temple_arallu_ keys appear under
        // the Enchantment and Boss room headings below.
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_arallu_pillars"));
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_arallu_water"));

        // Ineo
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_storage_crates"));
        // This is the only ScriptedRoomDecorator given a second argument, false. Every other key
        // uses the one-argument constructor, so check which form a new key needs before copying
        // either.
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_storage_factory", false));
        // The Ineo keys carry no ineo prefix and start with temple_storage or temple_guarded, so
        // the heading is the only thing linking them to that temple.
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_guarded_loot"));
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_storage_crates_maintenance"));

        // Enchantment
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_arallu_enchantment"));

        // Boss room
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_arallu_boss_room"));
        // temple_duranki_boss_room is the only Duranki room registered as a scripted key. The
        // other Duranki decorators are dedicated classes.
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("temple_duranki_boss_room"));

        // Crypt
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("desert_crypt_boss_firepit"));
        // The desert_crypt_ keys sit apart from CryptBossRoom2 and Crypt_Boss_Room, which are
        // separate classes registered elsewhere in load.
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("desert_crypt_boss_side"));
        moduleData.roomDecorators.add(new ScriptedRoomDecorator("desert_crypt_crematorium"));

        // Sanctum
        moduleData.roomDecorators.add(new SanctumCaeluthenFloor1RoomDecorator());

        moduleData.roomDecorators.add(new InnPlayerRoomDecorator());
        // InnPlayerRoomDecorator and CryptBossRoom2 sit under the Sanctum heading but come from
        // the town and crypt packages.
        moduleData.roomDecorators.add(new CryptBossRoom2());

        // Cave
        moduleData.roomDecorators.add(new CaveStairsDown_Room());
        // The two cave stairs decorators are registered here, well before the other cave
        // decorators, which begin at CaveEmpty_Room in the second general block.
        moduleData.roomDecorators.add(new CaveStairsUp_Room());

        // CaelFort
        moduleData.roomDecorators.add(new SanctumCommon());
        // The CaelFort heading holds classes from roomDecorators.sanctum, and the heading is the
        // only place CaelFort appears in load.
        moduleData.roomDecorators.add(new SanctumLibrary());
        moduleData.roomDecorators.add(new SanctumCenacle());
        moduleData.roomDecorators.add(new SanctumMoribundScale());

        // The three barracks decorators are separate numbered classes, each added once.
        moduleData.roomDecorators.add(new SanctumBarracks1());
        moduleData.roomDecorators.add(new SanctumBarracks2());
        moduleData.roomDecorators.add(new SanctumBarracks3());

        // SanctumBoss shares the boss name with the sanctumStandardFloorBoss.xml package added
        // with the sanctum files.
        moduleData.roomDecorators.add(new SanctumBoss());

        // The two VoidEye decorators are separate numbered classes, each registered on its own.
        moduleData.roomDecorators.add(new SanctumVoidEye1());
        moduleData.roomDecorators.add(new SanctumVoidEye2());

        moduleData.roomDecorators.add(new SanctumIntersection1());

        // The three Ruins decorators differ only by the layout word in their names: plus, large
        // circle and pillars.
        moduleData.roomDecorators.add(new SanctumRuinsPlus());
        moduleData.roomDecorators.add(new SanctumRuinsLargeCircle());
        moduleData.roomDecorators.add(new SanctumRuinsPillars());
        moduleData.roomDecorators.add(new SanctumAntechamber1());

        moduleData.roomDecorators.add(new SanctumClassroom());
        moduleData.roomDecorators.add(new SanctumAlchemist());
        moduleData.roomDecorators.add(new SanctumArena());
        moduleData.roomDecorators.add(new SanctumDiningHall());
        // SanctumLoot is the last sanctum class registered. The sanctum loot data comes from the
        // two wildcard paths among the sanctum files.
        moduleData.roomDecorators.add(new SanctumLoot());

        // Files
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/towns/townRoomPackages.xml"));
        // File loaders are appended at several points in this method, not in one section. These
        // town, keepers, test and event entries therefore land in the files list after the
        // artifacts data, not beside the other dungeon groups above.
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/towns/townMapgenInstructions.xml"));
        // The town dungeons follow the town room packages and mapgen instructions, the same
        // packages, instructions, dungeons order the earlier groups use.
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/towns/townDungeons.xml"));
        // The keepers group adds only mapgen instructions and dungeons, with no room packages file
        // of its own.
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/keepers/keepersMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/keepers/keepersDungeons.xml"));
        // The test group repeats the three-part order. Test_Room and Test_Room2 are registered
        // among the general decorators.
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/test/testRoomPackages.xml"));
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/test/testMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/test/testDungeons.xml"));
        // The event files are the last files entries in load.
        moduleData.files.add(new RoomPackagesFileLoader("/modules/dungeon/data/events/eventRoomPackages.xml"));
        moduleData.files.add(new MapgenInstructionsFileLoader("/modules/dungeon/data/events/eventMapgenInstructions.xml"));
        moduleData.files.add(new DungeonsFileLoader("/modules/dungeon/data/events/eventDungeons.xml"));

        // Map events
        moduleData.mapgenEvents.add(new ApplyEncountersPackageMapEvent());
        // Map events go into one flat list, one instance per class, with no grouping by biome or
        // dungeon type. The line order here is the only order this method gives them.
        moduleData.mapgenEvents.add(new ApplyRoomPackageMapEvent());
        moduleData.mapgenEvents.add(new DecorateRoomsMapEvent());
        moduleData.mapgenEvents.add(new EncounterMapEvent());
        // Two defined-events executors are registered, a plain one and one based on wisdom. Both
        // are kept as separate entries.
        moduleData.mapgenEvents.add(new ExecuteDefinedEventsBasedOnWisdomMapEvent());
        moduleData.mapgenEvents.add(new ExecuteDefinedEventsMapEvent());
        // InitializeMapEvent is seventh in this list, not first, so nothing in load places
        // initialization ahead of the other events.
        moduleData.mapgenEvents.add(new InitializeMapEvent());
        moduleData.mapgenEvents.add(new LootRoomsMapEvent());
        moduleData.mapgenEvents.add(new MakeTreesDeadMapEvent());
        // MakeTreesDeadMapEvent and MarkForestDeadnessMapEvent are two separate classes registered
        // side by side.
        moduleData.mapgenEvents.add(new MarkForestDeadnessMapEvent());
        moduleData.mapgenEvents.add(new PlaceMonstersMapEvent());
        // PlaceMonstersMapEvent, PlaceRoomMonstersMapEvent and, further down,
        // PlaceMonstersGroupMapEvent are three distinct monster placement events.
        moduleData.mapgenEvents.add(new PlaceRoomMonstersMapEvent());
        moduleData.mapgenEvents.add(new PlaceBushesMapEvent());
        moduleData.mapgenEvents.add(new PlaceFeatureClumpsMapEvent());
        moduleData.mapgenEvents.add(new PlaceFloorMapEvent());
        moduleData.mapgenEvents.add(new PlaceForestLakesMapEvent());
        moduleData.mapgenEvents.add(new PlaceForestsMapEvent());
        moduleData.mapgenEvents.add(new FloorVariationMapEvent());
        // PlaceTownMapEvent, PlaceTownPathsMapEvent and, near the end, SelectTownEntry share the
        // town name with townMapEventDefinitions.xml and the town data files.
        moduleData.mapgenEvents.add(new PlaceTownMapEvent());
        moduleData.mapgenEvents.add(new PlaceTownPathsMapEvent());
        moduleData.mapgenEvents.add(new RoomOverrideMapEvent());
        // ReserveBuildingSpace, SelectTownEntry, PlaceMountainBotany and PlaceDesertIslands lack
        // the MapEvent suffix yet go into the same mapgenEvents list, so the suffix plays no part
        // in registration.
        moduleData.mapgenEvents.add(new ReserveBuildingSpace());
        moduleData.mapgenEvents.add(new PlaceForestBotanyMapEvent());
        moduleData.mapgenEvents.add(new PlacePlainsBotanyMapEvent());
        moduleData.mapgenEvents.add(new PlaceSparseBotanyMapEvent());
        // The two keepers village events are registered with placement first and selection second.
        moduleData.mapgenEvents.add(new KeepersVillageRoomPlacementMapEvent());
        moduleData.mapgenEvents.add(new KeepersVillageRoomSelectionMapEvent());
        // The temple entry, rubble and vines events form one run. AddTempleConduitsMapEvent and
        // AddTemplePlantsMapEvent are registered further down.
        moduleData.mapgenEvents.add(new AddTempleEntryMapEvent());
        moduleData.mapgenEvents.add(new AddTempleRubbleMapEvent());
        moduleData.mapgenEvents.add(new AddTempleVinesMapEvent());
        moduleData.mapgenEvents.add(new RevealBuildingsMapEvent());
        // PlaceMountainBotany comes from the mapEvents.mountain package, as do the mountain
        // forests, bushes and rubble events added later.
        moduleData.mapgenEvents.add(new PlaceMountainBotany());
        // SpiderNests_MapEvent, Traps_MapEvent and RatSewers_MapEvent put an underscore before
        // MapEvent. The name style has no effect on how they are added.
        moduleData.mapgenEvents.add(new SpiderNests_MapEvent());
        moduleData.mapgenEvents.add(new Traps_MapEvent());
        moduleData.mapgenEvents.add(new PlaceFloorRunesMapEvent());
        moduleData.mapgenEvents.add(new ReplaceLootTablesMapEvent());
        moduleData.mapgenEvents.add(new PlaceRocksMapEvent());
        moduleData.mapgenEvents.add(new ReplaceMapFeaturesMapEvent());
        // ClearDoorSpaceMapEvent and its Wide variant are both registered as separate events.
        moduleData.mapgenEvents.add(new ClearDoorSpaceMapEvent());
        moduleData.mapgenEvents.add(new ClearDoorSpaceWideMapEvent());
        moduleData.mapgenEvents.add(new PlaceMountainForestsMapEvent());
        moduleData.mapgenEvents.add(new PlaceMountainBushesMapEvent());
        moduleData.mapgenEvents.add(new AddMountainRubbleMapEvent());
        moduleData.mapgenEvents.add(new PlaceMonstersGroupMapEvent());
        moduleData.mapgenEvents.add(new RatSewers_MapEvent());
        // Three torch placement events are registered: the base one, PlaceTorches2MapEvent and a
        // desert crypt variant.
        moduleData.mapgenEvents.add(new PlaceTorchesMapEvent());
        moduleData.mapgenEvents.add(new PlaceTorches2MapEvent());
        moduleData.mapgenEvents.add(new PlaceTorchesDesertCryptMapEvent());
        moduleData.mapgenEvents.add(new PlaceCatacombWallsMapEvent());
        moduleData.mapgenEvents.add(new AddTempleConduitsMapEvent());
        moduleData.mapgenEvents.add(new PlaceCliffsMapEvent());
        moduleData.mapgenEvents.add(new AddMonsterSpawnAreaMapEvent());
        moduleData.mapgenEvents.add(new AddMonsterSpawnMapEvent());
        // The city light posts and windows events are the two events imported from mapEvents.city.
        moduleData.mapgenEvents.add(new AddCityLightPostsMapEvent());
        moduleData.mapgenEvents.add(new AddWindowsMapEvent());
        moduleData.mapgenEvents.add(new AddNpcMapEvent());
        moduleData.mapgenEvents.add(new AddTemplePlantsMapEvent());
        // The three events from mapEvents.farm are registered together: farm, paths and rubble.
        moduleData.mapgenEvents.add(new PlaceFarmMapEvent());
        moduleData.mapgenEvents.add(new PlaceFarmPathsMapEvent());
        moduleData.mapgenEvents.add(new AddFarmRubbleMapEvent());
        // LockPlayerHouseMapEvent shares its subject with PlayerHouseRoomDecorator, which is
        // registered in the second general decorator block.
        moduleData.mapgenEvents.add(new LockPlayerHouseMapEvent());
        moduleData.mapgenEvents.add(new PlaceFeaturesMapEvent());
        moduleData.mapgenEvents.add(new InsetHallwaysMapEvent());
        moduleData.mapgenEvents.add(new DecorateHallwaysMapEvent());
        moduleData.mapgenEvents.add(new SelectTownEntry());
        // PlaceDesertIslands is the only event imported from mapEvents.desert.
        moduleData.mapgenEvents.add(new PlaceDesertIslands());
        moduleData.mapgenEvents.add(new PlaceSpecialFeaturesMapEvent());
        moduleData.mapgenEvents.add(new SwapFeatureMapEvent());
        moduleData.mapgenEvents.add(new AddLootFromItemListMapEvent());
        moduleData.mapgenEvents.add(new AddRoomMapEvent());
        // The Perlin noise floor styler and the floor style feature applicator are added back to
        // back. FloorVariationMapEvent and PlaceFloorMapEvent are separate floor events earlier in
        // the list.
        moduleData.mapgenEvents.add(new PerlinNoiseFloorStylerMapEvent());
        moduleData.mapgenEvents.add(new FloorStyleFeatureApplicatorMapEvent());
        moduleData.mapgenEvents.add(new FeatureDestroyerMapEvent());
        // PlaceSurroundingFeaturesMapEvent is the last of the 74 map events added in load.
        // Counting from ApplyEncountersPackageMapEvent at the top, each add call contributes
        // exactly one.
        moduleData.mapgenEvents.add(new PlaceSurroundingFeaturesMapEvent());
        
        // Room decorators
        moduleData.roomDecorators.add(new Alchemist_Room());
        // This second general decorator block appends to the same roomDecorators list. Decorators
        // here therefore follow the temple, scripted, sanctum and cave stairs decorators added
        // earlier in the method.
        moduleData.roomDecorators.add(new Bedroom_Room());
        moduleData.roomDecorators.add(new GreatHall_Room());
        moduleData.roomDecorators.add(new Hallway_Room());
        moduleData.roomDecorators.add(new Kitchen_Room());
        moduleData.roomDecorators.add(new Library_Room());
        moduleData.roomDecorators.add(new Starter_Room());
        moduleData.roomDecorators.add(new Storage_Room());
        moduleData.roomDecorators.add(new StairsDown_Room());
        moduleData.roomDecorators.add(new StairsUp_Room());
        moduleData.roomDecorators.add(new Infirmary_Room());
        // Boss_Room, Bandit_Boss_Room and Wizard_Boss_Room are three boss decorators in this
        // block. BanditFortBossRoomDecorator, in the bandit fort block, is a fourth and separate
        // class.
        moduleData.roomDecorators.add(new Boss_Room());
        moduleData.roomDecorators.add(new Bandit_Boss_Room());
        moduleData.roomDecorators.add(new Altar_Room());
        moduleData.roomDecorators.add(new Armory_Room());
        moduleData.roomDecorators.add(new Test_Room());
        // Each fill layout, holes, island and pillars, has a plain class and a NoDoors class, six
        // in all, added in pairs.
        moduleData.roomDecorators.add(new FillHoles_Room());
        moduleData.roomDecorators.add(new FillHolesNoDoors_Room());
        moduleData.roomDecorators.add(new FillIsland_Room());
        moduleData.roomDecorators.add(new FillIslandNoDoors_Room());
        moduleData.roomDecorators.add(new FillPillars_Room());
        moduleData.roomDecorators.add(new FillPillarsNoDoors_Room());
        // The Moreld decorators are split within this block: captain quarters and storage here,
        // and MoreldQuarters_Room a few lines further down.
        moduleData.roomDecorators.add(new MoreldCaptainQuarters_Room());
        moduleData.roomDecorators.add(new MoreldStorage_Room());
        moduleData.roomDecorators.add(new Wizard_Boss_Room());
        moduleData.roomDecorators.add(new SpiderCells_Room());
        // PlayerHouseRoomDecorator and InnRoomDecorator come from roomDecorators.town, even though
        // they sit inside this general block.
        moduleData.roomDecorators.add(new PlayerHouseRoomDecorator());
        moduleData.roomDecorators.add(new InnRoomDecorator());
        moduleData.roomDecorators.add(new MoreldQuarters_Room());
        // DungeonCave_Room comes from the dungeon package and is separate from the cave package
        // rooms listed from CaveEmpty_Room onward.
        moduleData.roomDecorators.add(new DungeonCave_Room());
        moduleData.roomDecorators.add(new StarterLoot_Room());
        // The two gold loot decorators, T1 and T2, are separate classes, each added once.
        moduleData.roomDecorators.add(new DungeonLootGoldT1());
        moduleData.roomDecorators.add(new DungeonLootGoldT2());
        // Test_Room2 comes from the crypt package, while Test_Room above comes from the dungeon
        // package.
        moduleData.roomDecorators.add(new Test_Room2());
        // Test_Room2 and VisitorArea_Room through TorchRoom all come from roomDecorators.crypt.
        moduleData.roomDecorators.add(new VisitorArea_Room());
        moduleData.roomDecorators.add(new ProcessionHall_Room());
        moduleData.roomDecorators.add(new Crypt_Sparse_Room());
        moduleData.roomDecorators.add(new Crypt_Boss_Room());
        moduleData.roomDecorators.add(new TorchRoom());
        // Two classes share the simple name FillIslandNoDoors_Room. The import covers the one in
        // roomDecorators.dungeon, registered earlier in this block, so this crypt-package one must
        // be written fully qualified. Importing both simple names would not compile. Both are
        // registered as separate decorators.
        moduleData.roomDecorators.add(new modules.dungeon.roomDecorators.crypt.FillIslandNoDoors_Room());
        // The cave run from CaveEmpty_Room to CaveMushroom_Room mixes the base cave package with
        // the heat and forest subpackages, so the import line, not the position here, tells which
        // package a room belongs to.
        moduleData.roomDecorators.add(new CaveEmpty_Room());
        moduleData.roomDecorators.add(new CaveLoot_Room());
        moduleData.roomDecorators.add(new CaveRock_Room());
        moduleData.roomDecorators.add(new CaveStorage_Room());
        moduleData.roomDecorators.add(new CaveVent_Room());
        moduleData.roomDecorators.add(new CaveVentLoot_Room());
        moduleData.roomDecorators.add(new CaveRockPlenty_Room());
        moduleData.roomDecorators.add(new CaveLootGold_Room());
        moduleData.roomDecorators.add(new CaveLootGoldGleaming_Room());
        // The five forest cave rooms sit together: plain, water, deep water, rock and plenty rock.
        moduleData.roomDecorators.add(new CaveForest_Room());
        moduleData.roomDecorators.add(new CaveForestWater_Room());
        moduleData.roomDecorators.add(new CaveForestWaterDeep_Room());
        moduleData.roomDecorators.add(new CaveForestRock_Room());
        moduleData.roomDecorators.add(new CaveForestRockPlenty_Room());
        moduleData.roomDecorators.add(new CaveLootSilver_Room());
        moduleData.roomDecorators.add(new CaveMushroom_Room());
        
        // Room decorators - shops
        moduleData.roomDecorators.add(new ApothecaryShopRoomDecorator());
        // load fills the shop decorators and the shop data files in separate lists and never links
        // the two, so a new shop may need an entry in each.
        moduleData.roomDecorators.add(new ArcheryShopRoomDecorator());
        moduleData.roomDecorators.add(new BakeryShopRoomDecorator());
        moduleData.roomDecorators.add(new BlacksmithArmoryShopRoomDecorator());
        moduleData.roomDecorators.add(new BlacksmithBladesShopRoomDecorator());
        moduleData.roomDecorators.add(new BlacksmithBludgeonsShopRoomDecorator());
        moduleData.roomDecorators.add(new FightmasterShopRoomDecorator());
        // BlacksmithShopRoomDecorator is the plain form among the four blacksmith decorators; the
        // other three are armory, blades and bludgeons. FightmasterShopRoomDecorator sits between
        // them, so this list is not kept sorted.
        moduleData.roomDecorators.add(new BlacksmithShopRoomDecorator());
        moduleData.roomDecorators.add(new BookShopRoomDecorator());
        moduleData.roomDecorators.add(new BotanyShopRoomDecorator());
        moduleData.roomDecorators.add(new ButcherShopRoomDecorator());
        moduleData.roomDecorators.add(new ClothingShopRoomDecorator());
        moduleData.roomDecorators.add(new GeneralStoreShopRoomDecorator());
        moduleData.roomDecorators.add(new GrocerShopRoomDecorator());
        moduleData.roomDecorators.add(new MarketplaceShopRoomDecorator());
        moduleData.roomDecorators.add(new PotionShopRoomDecorator());
        moduleData.roomDecorators.add(new VarietyShopRoomDecorator());
        moduleData.roomDecorators.add(new MedicineShopRoomDecorator());

        // GovernorHouseRoomDecorator is imported from roomDecorators.town like the shops, but it
        // carries no Shop in its name and stands apart after them.
        moduleData.roomDecorators.add(new GovernorHouseRoomDecorator());

        // Room decorators - bandit fort
        moduleData.roomDecorators.add(new BanditDiningHallRoomDecorator());
        // The four bandit fort decorators come from roomDecorators.fort and share the bandit name
        // with the bandit data files and with BanditFortLocationPlacement.
        moduleData.roomDecorators.add(new BanditBedroomRoomDecorator());
        moduleData.roomDecorators.add(new BanditStorageRoomDecorator());
        moduleData.roomDecorators.add(new BanditFortBossRoomDecorator());

        // Room decorators - keepers
        moduleData.roomDecorators.add(new KeepersGuildHouseRoomDecorator());
        // The keepers decorators come from roomDecorators.keepers. KeepersGuildLocationPlacement,
        // the keepers shop files and the keepers mapgen and dungeons files are all registered
        // elsewhere in load.
        moduleData.roomDecorators.add(new KeepersOutsideClothesDecorator());
        moduleData.roomDecorators.add(new KeepersTraderRoomDecorator());
        moduleData.roomDecorators.add(new KeepersCenterTreeDecorator());

        // TempleChampionRoomDecorator comes from the temple package even though it is listed under
        // the keepers heading.
        moduleData.roomDecorators.add(new TempleChampionRoomDecorator());

        // Room decorators - farm
        moduleData.roomDecorators.add(new CabbageFieldRoomDecorator());
        // Six crop field decorators plus the barn make up this farm block. The haybale decorators
        // were registered much earlier, under the Farm heading after the Duranki rooms.
        moduleData.roomDecorators.add(new CarrotFieldRoomDecorator());
        moduleData.roomDecorators.add(new OnionFieldRoomDecorator());
        moduleData.roomDecorators.add(new PotatoFieldRoomDecorator());
        moduleData.roomDecorators.add(new TomatoFieldRoomDecorator());
        moduleData.roomDecorators.add(new WheatFieldRoomDecorator());
        moduleData.roomDecorators.add(new FarmBarnRoomDecorator());

        // Room decorators - weapon maker
        moduleData.roomDecorators.add(new WeaponMakersRoomDecorator());

        // The NoDoors stairs variants are registered apart from StairsUp_Room and StairsDown_Room,
        // which appear in the first general decorator block.
        moduleData.roomDecorators.add(new StairsUpNoDoors_Room());
        moduleData.roomDecorators.add(new StairsDownNoDoors_Room());

        // Room decorators - Artifacts quest
        moduleData.roomDecorators.add(new SagohaiHouseRoomDecorator());
        // SagohaiCellarRoomDecorator pairs by name with sagohai_cellar.xml and with the
        // ArtifactsQuestUnlockCellarDoor immediate effect.
        moduleData.roomDecorators.add(new SagohaiCellarRoomDecorator());
        // CaveOfDreamsFloor1RoomDecorator pairs by name with cave_of_dreams_floor1.xml in the
        // Artifacts files.
        moduleData.roomDecorators.add(new CaveOfDreamsFloor1RoomDecorator());
        moduleData.roomDecorators.add(new CaveOfDreamsFloor2RoomDecorator());
        // The Gremlins decorator is a second decorator for cave of dreams floor 2, registered
        // beside CaveOfDreamsFloor2RoomDecorator.
        moduleData.roomDecorators.add(new CaveOfDreamsFloor2GremlinsRoomDecorator());
        // The ritual decorator pairs by name with cave_of_dreams_ritual.xml and is the last room
        // decorator added in load.
        moduleData.roomDecorators.add(new CaveOfDreamsRitualRoomDecorator());

        // Location placement
        moduleData.locationPlacements.add(new BanditFortLocationPlacement());
        // Location placements form their own list, separate from map events and decorators. This
        // module contributes four.
        moduleData.locationPlacements.add(new BanditHutsLocationPlacement());
        // KeepersGuildLocationPlacement shares the keepers name with the two KeepersVillage map
        // events and the keepers room decorators, so placement and village generation are
        // registered in different lists.
        moduleData.locationPlacements.add(new KeepersGuildLocationPlacement());
        // StormbringerCampLocationPlacement is the last location placement and the final add call
        // before load returns.
        moduleData.locationPlacements.add(new StormbringerCampLocationPlacement());

        // The returned ModuleData holds every loader, effect, decorator, map event and placement
        // created above. The module keeps no reference to any of them.
        return moduleData;
    }
}
