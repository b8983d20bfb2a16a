/*
 * Gathers the quest content into one ModuleData for the module loader. load builds a fresh
 * ModuleData on each call and fills its lists: eight quest definitions built with the game
 * context, plus dialogs, dialog extenders, file loaders, immediate effects, map generation events
 * and one quantifier, all built with no arguments. getName, getCacheSetting and preloadFiles
 * return fixed values. preloadFiles gives null, so all content arrives through load.
 */
package modules.quests;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.DungeonPackageFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

import modules.quests.dynamic.advertistingassist.AdvertisingAssistQuestDefinition;
import modules.quests.dynamic.elderberry.ElderberryQuestDefinition;
import modules.quests.dynamic.gremlinresearcher.GremlinResearcherQuestDefinition;
import modules.quests.dynamic.hungryappetite.HungryAppetiteQuestDefinition;
import modules.quests.dynamic.itemdelivery.ItemDeliveryQuestDefinition;
import modules.quests.dynamic.livingwater.LivingWaterQuestDefinition;
import modules.quests.dynamic.restockmission.RestockMissionQuestDefinition;
import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestDefinition;
import modules.quests.fixed.artifacts.interaction.ArtifactQuestSacredCreatureKilled;
import modules.quests.fixed.artifacts.interaction.PlaceCabinMapIconAtSagohaiLocation;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestCompleteDialogFactory;
import modules.quests.fixed.bloomingdread.dialog.MutatedAdventurerHealedDialog;
import modules.quests.fixed.bloomingdread.immediateeffects.MutatedAdventurerDeath;
import modules.quests.fixed.gremlinchief.AssignGremlinKingDeath;
import modules.quests.fixed.gremlinchief.content.GremlinChiefDeath;
import modules.quests.fixed.oracle.content.PlayerAccessPuzzleStorage;
import modules.quests.fixed.oracle.content.PlayerDestroyDyeiaCrystal;
import modules.quests.fixed.oracle.dialog.ClockworkOracleFloor1Dialog;
import modules.quests.fixed.oracle.dialog.ClockworkOracleFloor2Dialog;
import modules.quests.fixed.oracle.dialog.ClockworkOracleFloor3Dialog;
import modules.quests.fixed.oracle.dialog.DyeiaDialog;
import modules.quests.fixed.oracle.dialog.FenwickHealedDialog;
import modules.quests.fixed.oracle.dialog.FenwickInjuredDialog;
import modules.quests.fixed.oracle.dialog.FenwickTownDialog;
import modules.quests.fixed.oracle.dialog.GarrickDialog;
import modules.quests.fixed.oracle.dialog.GarrickTownDialog;
import modules.quests.fixed.oracle.dialog.QuestGiverDialog;
import modules.quests.fixed.oracle.dialog.TalinDialog;
import modules.quests.fixed.oracle.dialog.TalinTownDialog;
import modules.quests.fixed.oracle.dialog.VeyloDialog;
import modules.quests.fixed.oracle.dialog.VeyloTownDialog;
import modules.quests.fixed.oracle.quantifiers.QuestOracleBlockedDoorDestroyed;
import modules.quests.fixed.tangledweb.immediateeffects.PlayerFindsTangledWebLetter;
import modules.quests.fixed.tangledweb.immediateeffects.PlayerReadsTangledWebLetter;
import modules.quests.fixed.tangledweb.mapevents.PlaceLetterMapEvent;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheCrafter;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheExplorer;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheMage;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheMercenary;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheRanger;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheSage;
import modules.quests.fixed.thedreamingdeep.dialog.RootsCharacterTheWarrior;
import modules.quests.fixed.themachine.content.AeternumDeath;
import modules.quests.fixed.themachine.content.FoundTempleDoor;
import modules.quests.fixed.themachine.content.TheMachineAdventurer1Dialog;
import modules.quests.fixed.themachine.content.TheMachineAdventurer2Dialog;
import modules.quests.fixed.themachine.content.TheMachineCubeDialog;
import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsEldrinDialog;
import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsHalmarDialog;
import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsLyraDialog;
import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsTarnDialog;
import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsTheronDialog;
import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsValeriusDialog;
import modules.quests.fixed.woodcutting.dialog.WoodcutterDialog;
import modules.quests.fixed.woodcutting.quest3.dialog.WoodcuttingBloodwoodExchangeDialogFactory;

public class QuestModule implements IModuleLoader
{
	/**
	 * Returns the label "Quests" passed through JavaScanner.M, the same call the advertising offer
	 * uses for its title.
	 */
	@Override
	public String getName()
	{
		return JavaScanner.M("Quests");
	}

	@Override
	public ModuleCacheSetting getCacheSetting()
	{
		return ModuleCacheSetting.Standard;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context)
	{
		// Null here means this module hands nothing to the preload step; its two data files are
		// added in load instead.
		return null;
	}

	@Override
	public ModuleData load(GameContextService context)
	{
		// A new ModuleData is created on every call; the module itself caches nothing between
		// loads.
		ModuleData result = new ModuleData();

		// Quest definitions are the only entries constructed with the context. The advertising
		// assist definition, for example, does not read it and only sets its key and source NPC
		// types.
		result.questDefinitions.add(new GremlinResearcherQuestDefinition(context));
		result.questDefinitions.add(new RestockMissionQuestDefinition(context));
		result.questDefinitions.add(new WeaponExperimentQuestDefinition(context));

		// These five definitions join the three above in the same questDefinitions list, making
		// eight in all.
		result.questDefinitions.add(new AdvertisingAssistQuestDefinition(context));
		result.questDefinitions.add(new HungryAppetiteQuestDefinition(context));
		result.questDefinitions.add(new LivingWaterQuestDefinition(context));
		result.questDefinitions.add(new ElderberryQuestDefinition(context));
		result.questDefinitions.add(new ItemDeliveryQuestDefinition(context));

		// Dialogs are added one per class. The dialogs list ends with thirty-two entries, since
		// two more are appended near the end of load.
		result.dialogs.add(new TheMachineAdventurer1Dialog());
		result.dialogs.add(new TheMachineAdventurer2Dialog());
		result.dialogs.add(new TheMachineCubeDialog());
		result.dialogs.add(new GarrickDialog());
		result.dialogs.add(new GarrickTownDialog());
		result.dialogs.add(new TalinDialog());
		result.dialogs.add(new TalinTownDialog());
		result.dialogs.add(new VeyloDialog());
		result.dialogs.add(new VeyloTownDialog());
		result.dialogs.add(new DyeiaDialog());
		result.dialogs.add(new QuestGiverDialog());
		result.dialogs.add(new FenwickInjuredDialog());
		result.dialogs.add(new FenwickHealedDialog());
		result.dialogs.add(new FenwickTownDialog());

		// The three floor dialogs are separate classes, each added once.
		result.dialogs.add(new ClockworkOracleFloor1Dialog());
		result.dialogs.add(new ClockworkOracleFloor2Dialog());
		result.dialogs.add(new ClockworkOracleFloor3Dialog());

		// Six more dialogs are appended after the floor dialogs.
		result.dialogs.add(new WakeOfStormsEldrinDialog());
		result.dialogs.add(new WakeOfStormsTheronDialog());
		result.dialogs.add(new WakeOfStormsValeriusDialog());
		result.dialogs.add(new WakeOfStormsLyraDialog());
		result.dialogs.add(new WakeOfStormsHalmarDialog());
		result.dialogs.add(new WakeOfStormsTarnDialog());

		result.dialogs.add(new RootsCharacterTheCrafter());
		result.dialogs.add(new RootsCharacterTheExplorer());
		result.dialogs.add(new RootsCharacterTheMage());
		result.dialogs.add(new RootsCharacterTheMercenary());
		result.dialogs.add(new RootsCharacterTheRanger());
		result.dialogs.add(new RootsCharacterTheWarrior());
		result.dialogs.add(new RootsCharacterTheSage());

		// These two go into dialogExtenders, a list separate from dialogs.
		result.dialogExtenders.add(new BloomingDreadQuestCompleteDialogFactory());
		result.dialogExtenders.add(new WoodcuttingBloodwoodExchangeDialogFactory());

		// The files list receives two loaders in all: this dungeon package loader here, and a
		// plain data loader for tangledweb.xml further down.
		result.files.add(new DungeonPackageFileLoader("/modules/quests/data/hauntedCaveDungeonPackage.xml"));

		// Immediate effects are added in three groups spread through load, ten in total. Each add
		// only appends, so entries for the same list need not sit together in the code.
		result.immediateEffects.add(new AeternumDeath());
		result.immediateEffects.add(new FoundTempleDoor());
		result.immediateEffects.add(new GremlinChiefDeath());
		result.immediateEffects.add(new PlayerFindsTangledWebLetter());
		result.immediateEffects.add(new PlayerReadsTangledWebLetter());
		result.immediateEffects.add(new PlayerAccessPuzzleStorage());
		result.immediateEffects.add(new PlayerDestroyDyeiaCrystal());

		// This second file loader sits beside the two map generation events in the code, but it
		// lands in the files list with the dungeon package loader.
		result.files.add(new DataFileLoader("/modules/quests/data/tangledweb.xml"));
		result.mapgenEvents.add(new PlaceLetterMapEvent());
		result.mapgenEvents.add(new AssignGremlinKingDeath());

		// This is the only quantifier the module supplies.
		result.quantifiers.add(new QuestOracleBlockedDoorDestroyed());

		// These late additions append to lists already filled above, so within each list they come
		// after the earlier entries.
		result.immediateEffects.add(new MutatedAdventurerDeath());
		result.dialogs.add(new MutatedAdventurerHealedDialog());
		result.dialogs.add(new WoodcutterDialog());

		result.immediateEffects.add(new ArtifactQuestSacredCreatureKilled());
		result.immediateEffects.add(new PlaceCabinMapIconAtSagohaiLocation());

		// The caller receives the filled ModuleData; the module keeps no reference to it.
		return result;
	}
}
