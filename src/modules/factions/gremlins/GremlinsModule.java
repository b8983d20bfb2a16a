/*
 * Registers the Gremlins faction as a module, and on load gathers everything it contributes into
 * one new ModuleData. Data files are given as path-bound loaders of specific kinds: plain data,
 * loot tables, music, encounters, dungeons, map generation and overworld events. Content defined
 * in code is added as fresh instances to separate lists: room decorators, dialogs, immediate
 * effects, a dungeon interaction, a stat modifier type, a map generation event and location
 * placements. The preload step returns null.
 */
package modules.factions.gremlins;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.DungeonsFileLoader;
import dot.loading.fileloader.EncounterPackageFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.LootTablesFileLoader;
import dot.loading.fileloader.MapgenEventDefinitionsFileLoader;
import dot.loading.fileloader.MapgenInstructionsFileLoader;
import dot.loading.fileloader.MusicPackagesLoader;
import dot.loading.fileloader.OverworldEventsFileLoader;
import dot.loading.fileloader.RoomPackagesFileLoader;

import java.util.ArrayList;

import modules.factions.gremlins.decorators.GremlinAlchemist;
import modules.factions.gremlins.decorators.GremlinAuditorium;
import modules.factions.gremlins.decorators.GremlinAuditoriumLarge;
import modules.factions.gremlins.decorators.GremlinBedroomRoomDecorator;
import modules.factions.gremlins.decorators.GremlinBossRoom;
import modules.factions.gremlins.decorators.GremlinBugFarm;
import modules.factions.gremlins.decorators.GremlinDiningHall;
import modules.factions.gremlins.decorators.GremlinFightingPit;
import modules.factions.gremlins.decorators.GremlinFortBossRoomDecorator;
import modules.factions.gremlins.decorators.GremlinFortressBoss;
import modules.factions.gremlins.decorators.GremlinFortressLoot;
import modules.factions.gremlins.decorators.GremlinKillwayRoom;
import modules.factions.gremlins.decorators.GremlinKingBossRoom;
import modules.factions.gremlins.decorators.GremlinKitchen;
import modules.factions.gremlins.decorators.GremlinLargeMeeting;
import modules.factions.gremlins.decorators.GremlinLobby;
import modules.factions.gremlins.decorators.GremlinLoot;
import modules.factions.gremlins.decorators.GremlinMushroomFarm;
import modules.factions.gremlins.decorators.GremlinOgreCage;
import modules.factions.gremlins.decorators.GremlinParlor;
import modules.factions.gremlins.decorators.GremlinPowerTotem;
import modules.factions.gremlins.decorators.GremlinShrine;
import modules.factions.gremlins.decorators.GremlinSleep;
import modules.factions.gremlins.decorators.GremlinSmallFortressBoss;
import modules.factions.gremlins.decorators.GremlinSparringPit;
import modules.factions.gremlins.decorators.GremlinStandard;
import modules.factions.gremlins.decorators.GremlinStandardHallway;
import modules.factions.gremlins.decorators.GremlinStandardHallwayGrand;
import modules.factions.gremlins.decorators.GremlinStorage;
import modules.factions.gremlins.decorators.GremlinStorageRoomDecorator;
import modules.factions.gremlins.decorators.GremlinTheCityBlock;
import modules.factions.gremlins.decorators.GremlinTheCitySquare;
import modules.factions.gremlins.decorators.GremlinTheCityVillage;
import modules.factions.gremlins.decorators.GremlinsOpenBed;
import modules.factions.gremlins.decorators.GremlinsOpenBonfire;
import modules.factions.gremlins.decorators.GremlinsOpenLoot;
import modules.factions.gremlins.decorators.GremlinsOpenSleep;
import modules.factions.gremlins.decorators.GremlinsOpenSpit;
import modules.factions.gremlins.decorators.GremlinsOpenTotem;
import modules.factions.gremlins.decorators.GremlinsOpenWell;
import modules.factions.gremlins.decorators.GrimjawLobby;
import modules.factions.gremlins.immediateeffects.GremlinAmbush;
import modules.factions.gremlins.immediateeffects.GremlinKingShockwave;
import modules.factions.gremlins.immediateeffects.GremlinTotemPowerOff;
import modules.factions.gremlins.immediateeffects.GremlinTotemReanimate;
import modules.factions.gremlins.immediateeffects.OpenOgreCage;
import modules.factions.gremlins.immediateeffects.PlayerUsesGremlinSpit;
import modules.factions.gremlins.immediateeffects.RefreshMermoState;
import modules.factions.gremlins.locationplacements.GremlinFortLocationPlacement;
import modules.factions.gremlins.locationplacements.GremlinHutsLocationPlacement;
import modules.factions.gremlins.mapgenevents.AddGremlinBoneRubbleMapEvent;
import modules.factions.gremlins.quests.gremlinsgrief.ApplyCorruption;
import modules.factions.gremlins.quests.gremlinsgrief.ControlOrbDialog;
import modules.factions.gremlins.quests.gremlinsgrief.DuudahlDeath;
import modules.factions.gremlins.quests.gremlinsgrief.DuudahlPlacement;
import modules.factions.gremlins.quests.gremlinsgrief.MermoDialog;
import modules.factions.gremlins.quests.gremlinsgrief.MermoLadderDown;
import modules.factions.gremlins.quests.gremlinsgrief.MermosCourierDialog;
import modules.factions.gremlins.quests.gremlinsgrief.MermosLaboratory;
import modules.factions.gremlins.quests.gremlinsgrief.MermosLaboratoryExit;
import modules.factions.gremlins.quests.gremlinsgrief.OpenMermoLadder;
import modules.factions.gremlins.quests.gremlinsgrief.PlaceGremlinDecayRoot;

/**
 * Each of the 41 room decorator classes imported from the decorators package is registered once in
 * load, and the same holds for the seven imported immediate effects.
 */
public class GremlinsModule implements IModuleLoader {
    /**
     * Uses the same standard cache setting and JavaScanner.M-wrapped name as the Eagle Clan,
     * Eclipsed and Greenhaven modules.
     */
    public ModuleCacheSetting getCacheSetting() { return ModuleCacheSetting.Standard; }
    public String getName() { return JavaScanner.M("Gremlins"); }

    /**
     * Returns null rather than an empty list, so any caller of preloadFiles gets null from this
     * faction.
     */
    public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
        return null;
    }
    public ModuleData load(GameContextService service) {
        // A fresh ModuleData is built on every call, so each decorator, dialog and effect
        // registered below is a new instance each time load runs.
        var data = new ModuleData();
        // Shared faction data comes first: status effects, loot tables, music packages and monster
        // sound packs, each through the loader type that matches its file.
        data.files.add(new DataFileLoader("/modules/factions/gremlins/common/statusEffects.xml"));
        data.files.add(new LootTablesFileLoader("/modules/factions/gremlins/common/lootTables.xml"));
        data.files.add(new MusicPackagesLoader("/modules/factions/gremlins/common/musicPackages.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/common/monsterSoundPacks.xml"));
        // These three paths end in a wildcard segment instead of a file name, covering the
        // abilities, features and monsters folders.
        data.files.add(new DataFileLoader("/modules/factions/gremlins/abilities/*"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/features/*"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/monsters/*"));
        // Gremlins' grief quest content spreads over several lists: this dungeon interaction,
        // three dialogs, two laboratory room decorators and five immediate effects, all from the
        // gremlinsgrief package. PlaceGremlinDecayRoot is the only registration in load whose
        // constructor receives the service.
        data.dungeonInteractions.add(new PlaceGremlinDecayRoot(service));
        data.dialogs.add(new MermosCourierDialog());
        data.roomDecorators.add(new MermosLaboratory());
        data.roomDecorators.add(new MermosLaboratoryExit());
        // The Mermo hideout dungeon file goes through the generic DataFileLoader rather than
        // DungeonsFileLoader, and sits between the quest's decorators and its effects.
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/mermo_hideout.xml"));
        data.immediateEffects.add(new MermoLadderDown());
        data.dialogs.add(new MermoDialog());
        data.immediateEffects.add(new DuudahlPlacement());
        data.immediateEffects.add(new DuudahlDeath());
        data.immediateEffects.add(new ApplyCorruption());
        data.immediateEffects.add(new OpenMermoLadder());
        data.dialogs.add(new ControlOrbDialog());

        // Seven decorators whose class names share the GremlinsOpen prefix are registered as a
        // group, before the other gremlin room types.
        data.roomDecorators.add(new GremlinsOpenBonfire());
        data.roomDecorators.add(new GremlinsOpenLoot());
        data.roomDecorators.add(new GremlinsOpenSleep());
        data.roomDecorators.add(new GremlinsOpenSpit());
        data.roomDecorators.add(new GremlinsOpenWell());
        data.roomDecorators.add(new GremlinsOpenTotem());
        data.roomDecorators.add(new GremlinsOpenBed());

        // The remaining 34 gremlin room decorators; they all go into the same roomDecorators list
        // as the open and laboratory decorators above.
        data.roomDecorators.add(new GremlinDiningHall());
        data.roomDecorators.add(new GremlinBedroomRoomDecorator());
        data.roomDecorators.add(new GremlinStorageRoomDecorator());
        data.roomDecorators.add(new GremlinFortBossRoomDecorator());
        data.roomDecorators.add(new GremlinBossRoom());
        data.roomDecorators.add(new GremlinKillwayRoom());
        data.roomDecorators.add(new GremlinAlchemist());
        data.roomDecorators.add(new GremlinKitchen());
        data.roomDecorators.add(new GremlinBugFarm());
        data.roomDecorators.add(new GremlinStorage());
        data.roomDecorators.add(new GremlinMushroomFarm());
        data.roomDecorators.add(new GremlinSleep());
        data.roomDecorators.add(new GremlinSmallFortressBoss());
        data.roomDecorators.add(new GremlinLobby());
        data.roomDecorators.add(new GremlinStandard());
        data.roomDecorators.add(new GremlinLoot());
        data.roomDecorators.add(new GremlinStandardHallway());
        data.roomDecorators.add(new GremlinStandardHallwayGrand());
        data.roomDecorators.add(new GremlinLargeMeeting());
        data.roomDecorators.add(new GremlinTheCitySquare());
        data.roomDecorators.add(new GremlinTheCityBlock());
        data.roomDecorators.add(new GremlinTheCityVillage());
        data.roomDecorators.add(new GremlinPowerTotem());
        data.roomDecorators.add(new GremlinFortressBoss());
        data.roomDecorators.add(new GremlinFortressLoot());
        data.roomDecorators.add(new GremlinKingBossRoom());
        data.roomDecorators.add(new GremlinOgreCage());
        data.roomDecorators.add(new GrimjawLobby());
        data.roomDecorators.add(new GremlinShrine());
        data.roomDecorators.add(new GremlinParlor());
        data.roomDecorators.add(new GremlinFightingPit());
        data.roomDecorators.add(new GremlinAuditorium());
        data.roomDecorators.add(new GremlinAuditoriumLarge());
        data.roomDecorators.add(new GremlinSparringPit());
        // Dungeon-level data from the dungeons folder: encounters, encounter packages, dungeon
        // loot tables, room packages, and map generation event definitions and instructions, each
        // with its own loader type.
        data.files.add(new EncountersFileLoader("/modules/factions/gremlins/dungeons/gremlinEncounters.xml"));
        data.files.add(new EncounterPackageFileLoader("/modules/factions/gremlins/dungeons/gremlinEncounterPackages.xml"));
        data.files.add(new LootTablesFileLoader("/modules/factions/gremlins/dungeons/gremlinLootTables.xml"));
        data.files.add(new RoomPackagesFileLoader("/modules/factions/gremlins/dungeons/gremlinRoomPackages.xml"));
        data.files.add(new MapgenEventDefinitionsFileLoader("/modules/factions/gremlins/dungeons/mapgenEventDefinitions.xml"));
        data.files.add(new MapgenInstructionsFileLoader("/modules/factions/gremlins/dungeons/gremlinMapgenInstructions.xml"));
        // The dungeon definitions use DungeonsFileLoader, while the fortress floor and layout
        // files that follow use the generic DataFileLoader.
        data.files.add(new DungeonsFileLoader("/modules/factions/gremlins/dungeons/gremlinDungeons.xml"));
        // Twelve fortress files follow: floors for the large, king and small fortress variants,
        // plus gremlin_fortress_large.xml and gremlin_fortress_small.xml themselves.
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_large_floor1_lobby.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_large_floor2_hallways.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_large_floor3_thecity.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_large_floor4_gold.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_king_floor1_lobby.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_king_floor4_boss.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_large.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_small_floor1_lobby.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_small_floor2_maze.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_small_floor2_center.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_small_floor3.xml"));
        data.files.add(new DataFileLoader("/modules/factions/gremlins/dungeons/gremlin_fortress_small.xml"));
        // Overworld events come from the common folder, unlike the dungeon files just above.
        data.files.add(new OverworldEventsFileLoader("/modules/factions/gremlins/common/overworldEvents.xml"));
        // A stat modifier type whose first two constructor arguments are the same string, with
        // cooking as the third.
        data.statTypes.add(new StatModifierType("GremlinSpitDuplicationChance", "GremlinSpitDuplicationChance", "cooking"));
        // All seven gremlin immediate effects from the immediateeffects package, added to the same
        // list as the quest's five effects.
        data.immediateEffects.add(new PlayerUsesGremlinSpit());
        data.immediateEffects.add(new GremlinAmbush());
        data.immediateEffects.add(new GremlinTotemPowerOff());
        data.immediateEffects.add(new GremlinTotemReanimate());
        data.immediateEffects.add(new RefreshMermoState());
        data.immediateEffects.add(new GremlinKingShockwave());
        data.immediateEffects.add(new OpenOgreCage());
        // The only map generation event this module registers.
        data.mapgenEvents.add(new AddGremlinBoneRubbleMapEvent());
        // Two location placements, one for each settlement kind named by the classes: fort and
        // huts.
        data.locationPlacements.add(new GremlinFortLocationPlacement());
        data.locationPlacements.add(new GremlinHutsLocationPlacement());
        // The caller receives the filled ModuleData; this class keeps no field referring to it.
        return data;
    }
}
