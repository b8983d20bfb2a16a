/*
 * Game-state transitions are queued as commands on the shared context's gameStateManager through
 * onNext, and the methods here only build those commands and never run them. The other methods
 * tear state down before a transition. They reset fields of the shared GameContextService, empty
 * singleton data banks, zero static id counters and pass load keys to LoadableBank.
 * determineRequired is the load-side partner. It turns load keys into the Loadables not yet marked
 * as loaded, and marks them loaded as it goes.
 */
package dot.gamestate;

import dot.GameContextService;
import dot.GuiSettings;
import dot.Main;
import dot.data.BookTextBank;
import dot.data.EncounterPackageBank;
import dot.data.ItemToolTipExtenders;
import dot.data.ItemUseExtenders;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.RecipeInterceptors;
import dot.data.RoomDecoratorBank;
import dot.data.StatModifierCategories;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityBank;
import dot.data.behavior.BehaviorFactoryBank;
import dot.data.dungeonRoomPlacements.RoomPackageBank;
import dot.data.dungeons.DungeonBank;
import dot.data.entityProc.EntityProcEndTurnBank;
import dot.data.entityProc.EntityProcStartTurnBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemTypes;
import dot.data.items.WeaponCategoryBank;
import dot.data.map.ZoneCache;
import dot.data.monsters.MonsterBank;
import dot.data.recipes.RecipeBank;
import dot.data.skills.Skills;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.stances.StanceBank;
import dot.data.statinterceptors.ItemStatInterceptors;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.gamestate.transition.blackout.BlackoutEnterDungeonCommand;
import dot.gamestate.transition.blackout.DungeonEntryFadeDetails;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gamestate.transition.enterdungeon.EnterDungeonCommand;
import dot.gamestate.transition.entermainmenu.EnterMainMenuCommand;
import dot.gamestate.transition.enteroverworld.EnterOverworldCommand;
import dot.gamestate.transition.loadgame.LoadSaveGameCommand;
import dot.gamestate.transition.newgame.NewGameCommand;
import dot.gui.textpanel.TextPanelArea;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.notification.NotificationService;
import dot.interaction.triggers.TriggerDefinitionBank;
import dot.loading.Loadable;
import dot.loading.tracking.LoadContext;
import dot.loading.tracking.LoadableBank;
import dot.mapgen3.FeatureBank;
import dot.quests.data.QuestOffer;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTextureBank;
import dot.saving.SavedGameFileMetaData;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GameStateService {
	/**
	 * Shared context that every method reads or mutates. clearGameContextService, saveGui and
	 * clearGui check it for null first, while the other methods dereference it directly, so those
	 * need a non-null context.
	 */
	private final GameContextService service;

	public GameStateService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Only builds a blackout command from both detail objects and hands it to onNext. No dungeon
	 * state is changed in this method itself.
	 */
	public void enterDungeonWithFade(DungeonEntryDetails dungeonEntryDetails, DungeonEntryFadeDetails fadeDetails) {
		Main gameStateManager = service.gameStateManager;
		BlackoutEnterDungeonCommand blackoutCommand = new BlackoutEnterDungeonCommand(service, fadeDetails, dungeonEntryDetails);
		gameStateManager.onNext(blackoutCommand);
	}

	/**
	 * initialCommand may be null, which is exactly what the one-argument overload below passes.
	 */
	public void enterDungeon(DungeonEntryDetails dungeonEntryDetails, ICommand initialCommand) {
		Main gameStateManager = service.gameStateManager;
		EnterDungeonCommand enterDungeon = new EnterDungeonCommand(service, dungeonEntryDetails, initialCommand);
		gameStateManager.onNext(enterDungeon);
	}

	public void enterDungeon(DungeonEntryDetails dungeonEntryDetails) {
		enterDungeon(dungeonEntryDetails, null);
	}

	public void loadSavedGame(SavedGameFileMetaData savedGameFileMetaData, ICommand initialCommand) {
		Main gameStateManager = service.gameStateManager;
		// The render flag is set back to false before the load command is queued, so the flag is
		// already reset whenever that command runs.
		service.disableDungeonRender = false;
		LoadSaveGameCommand loadSavedGame = new LoadSaveGameCommand(service, savedGameFileMetaData, initialCommand);
		gameStateManager.onNext(loadSavedGame);
	}

	public void loadSavedGame(SavedGameFileMetaData savedGameFileMetaData) {
		loadSavedGame(savedGameFileMetaData, null);
	}

	public void newGame() {
		Main gameStateManager = service.gameStateManager;
		NewGameCommand loadSavedGame = new NewGameCommand(service);
		gameStateManager.onNext(loadSavedGame);
	}
	
	/**
	 * Same as newGame, except the seed is written onto the command before onNext. The field must
	 * be set before the hand-off, because the command is queued right after.
	 */
	public void newGameFromSeed(long worldSeed) {
		Main gameStateManager = service.gameStateManager;
		NewGameCommand loadSavedGame = new NewGameCommand(service);
		loadSavedGame.worldSeed = worldSeed;
		gameStateManager.onNext(loadSavedGame);
	}

	/**
	 * Uses the NewGameCommand constructor that also receives the saved-game metadata; newGame and
	 * newGameFromSeed use the one without it.
	 */
	public void newGameWithPort(SavedGameFileMetaData savedGameFileMetaData) {
		Main gameStateManager = service.gameStateManager;
		NewGameCommand newGame = new NewGameCommand(service, savedGameFileMetaData);
		gameStateManager.onNext(newGame);
	}

	public void enterOverworld() {
		Main gameStateManager = service.gameStateManager;
		EnterOverworldCommand enterOverworld = new EnterOverworldCommand(service);
		gameStateManager.onNext(enterOverworld);
	}

	public void enterMainMenu(ICommand initialCommand) {
		Main gameStateManager = service.gameStateManager;
		EnterMainMenuCommand enterOverworld = new EnterMainMenuCommand(service, initialCommand);
		gameStateManager.onNext(enterOverworld);
	}

	public void enterMainMenu() {
		enterMainMenu(null);
	}

	/**
	 * Fixed set of LoadableBank keys. Arrays.asList gives a fixed-size list, which is why
	 * fullRequiredList returns a copy.
	 */
	private static final List<String> requiredList = Arrays.asList("TempCleanup", "Icon", "Fonts", "Console", "MainMenu", "PreloadFiles", "Sounds",
			"Music", "Factions", "SkillsPreLoad", "Modules", "ImageCache", "ReferenceCleanup", "ValidationChecks", "Services");

	/**
	 * Returns a new ArrayList on each call, so callers can add or remove keys without touching
	 * requiredList.
	 */
	public ArrayList<String> fullRequiredList() {
		return new ArrayList<>(requiredList);
	}

	public void clearGameContextService() {
		if (service == null) {
			return;
		}
		if (service.playerVisionService != null) {
			service.playerVisionService.visibleEntities.clear();
		}
		if (service.entityRenderGroupingService != null) {
			service.entityRenderGroupingService.clear();
		}
		if (service.mapRegionService != null) {
			service.mapRegionService.reset();
		}
		// The maps are replaced rather than cleared. Any code still holding a reference to the old
		// maps keeps seeing their old contents, unlike clearServices, which clears flags in place.
		service.flags = new HashMap<>();
		service.flagInts = new HashMap<>();
		service.saveObjects = new HashMap<>();
	}

	public void clearEntityManager() {
		EntityManager.instance.clearAll();
	}

	/**
	 * Copies the text panel's position and selected group key into guiSettings. If the context,
	 * the notification service, the panel or the settings is null, it returns early and leaves the
	 * settings unchanged.
	 */
	public void saveGui() {
		if (service == null) {
			return;
		}
		NotificationService notificationService = service.notificationService;
		if (notificationService == null) {
			return;
		}
		TextPanelArea textPanel = notificationService.textPanelArea;
		if (textPanel == null) {
			return;
		}
		GuiSettings guiSettings = service.guiSettings;
		if (guiSettings == null) {
			return;
		}
		guiSettings.textPanelPosition.x = textPanel.shape.x;
		guiSettings.textPanelPosition.y = textPanel.shape.y;
		guiSettings.textPanelGroupSelected = textPanel.activeGroup.key;
	}

	public void clearGui() {
		// Static GUI and message state is cleared even when service is null; only the per-context
		// parts below depend on it.
		GuiManager.Instance.clearAll();
		NotificationService.clearQueuedMessages();
		if (service != null) {
			service.guiCreationService.clearAll();
			service.keyHandler.clearAll();
			if (service.guiSidePanelsService != null) {
				service.guiSidePanelsService.clear();
			}
		}
	}

	public void clearEventBus() {
		EventBus.clearAll();
	}

	/**
	 * Each key is looked up in LoadableBank and its loadable is kept only if didLoad was false,
	 * and the flag is set on the way. Example: for ["Icon", "Fonts"] where only Fonts already
	 * loaded, the result is [Icon's loadable], and a second call with the same keys returns an
	 * empty list. A key repeated in the input is added once, because its flag is already true on
	 * the second pass. The returned order follows requiredKeys.
	 */
	public ArrayList<Loadable> determineRequired(ArrayList<String> requiredKeys) {
		ArrayList<Loadable> loadables = new ArrayList<>();
		for (String requiredKey : requiredKeys) {
			LoadContext context = LoadableBank.instance.get(requiredKey);
			if (!context.didLoad) {
				context.didLoad = true;
				loadables.add(context.loadable);
			}
		}
		return loadables;
	}

	public void clearSystems() {
		EntityManager.instance.clearSystems();
	}

	public void clearServices() {
		// Quest lists are emptied in place, and only if the quest service exists.
		if (service.questService != null) {
			service.questService.questsActive.clear();
			service.questService.questOffers.clear();
		}
		service.clearCachedEntities();
		service.flags.clear();
		// Only the "Services" key is unloaded here, while clearStaticData unloads a longer list
		// that also includes it.
		LoadableBank.instance.unload("Services");
	}

	public void clearStaticData() {
		// Id counters go back to zero, so ids handed out after this start again from the
		// beginning. Entities or zones kept from before could then share ids with new ones.
		MapZone.idCounter = 0;
		Entity.idCounter = 0;
		QuestOffer.idCounter = 0;
		service.playerWeariness = 0;
		service.overworldData = new OverworldData();
		if (service.abilityService != null) {
			service.abilityService.clear();
		}
		if (service.guiSidePanelsService != null) {
			service.guiSidePanelsService.clearAll();
		}
		if (service.globalDataService != null) {
			service.globalDataService.clear();
		}
		if (service.globalStorageService != null) {
			service.globalStorageService.clear();
		}
		// Banks are emptied through whatever each one exposes: some through a clear method, others
		// through their public collection.
		AbilityBank.instance.abilities.clear();
		AbilityBank.instance.monsterAbilities.clear();
		EncounterPackageBank.instance.clear();
		BookTextBank.instance.clear();
		RoomDecoratorBank.instance.clear();
		DungeonBank.instance.items.clear();
		RoomPackageBank.instance.roomPackages.clear();
		ZoneCache.instance.items.clear();
		TriggerDefinitionBank.instance.items.clear();
		BehaviorFactoryBank.instance.items.clear();
		FloorTextureBank.instance.clear();
		ImmediateEffectBank.instance.clear();
		ItemBank.instance.items.clear();
		ItemTypes.instance.map.clear();
		MonsterBank.instance.clear();
		RecipeBank.instance.items.clear();
		SpriteBodypartBank.instance.clear();
		StanceBank.instance.stances.clear();
		WallTextureBank.instance.wallTexturesByKey.clear();
		WeaponCategoryBank.instance.items.clear();
		StatModifierCategories.instance.clear();
		StatModifierTypes.instance.clear();
		RecipeInterceptors.instance.map.clear();
		ItemUseExtenders.instance.map.clear();
		ItemStatInterceptors.instance.map.clear();
		ItemToolTipExtenders.instance.map.clear();
		EntityProcStartTurnBank.instance.clear();
		EntityProcEndTurnBank.instance.clear();
		SpriteBodypartBank.instance.clear();
		FeatureBank.instance.clear();
		Skills.map.clear();
		// The key list overlaps requiredList but also names Recipes, Player and Overworld, which
		// are not in requiredList.
		String[] unloadList = new String[] { "TempCleanup", "SkillsPreLoad", "Factions", "Modules", "ImageCache", "Recipes", "ReferenceCleanup",
				"ValidationChecks", "Services", "Player", "Overworld" };
		for (String unload : unloadList) {
			LoadableBank.instance.unload(unload);
		}
	}

	/**
	 * Calls clear on the ZoneCache itself, whereas clearStaticData only empties its items
	 * collection.
	 */
	public void clearZones() {
		ZoneCache.instance.clear();
	}

}
