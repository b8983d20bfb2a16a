/*
 * Moves the game into a dungeon by tearing down the current state and giving an ordered list of
 * loading steps to a loading game state. It clears the event bus and systems, saves and then
 * clears the GUI, and turns the required-name list into loadables. It then appends unloading, an
 * optional save, map generation or loading, zone preparation, interaction, systems and pass-time
 * steps. A single LoadingContext is shared by the loading state and the DungeonGameState. A
 * DungeonSetupContext carries the zone between the map step and PrepareZoneWrapper.
 */
package dot.gamestate.transition.enterdungeon;

import dot.GameContextService;
import dot.Main;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.GameStateService;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.gamestate.state.dungeon.loading.PrepareDungeonInteraction;
import dot.gamestate.state.dungeon.loading.PrepareDungeonSystems;
import dot.gamestate.state.dungeon.loading.PrepareDungeonUI;
import dot.gamestate.state.loadmenu.GameStateWrapper;
import dot.gamestate.state.loadmenu.LoadingGameState;
import dot.gamestate.state.shared.PrepareZonePassTime;
import dot.gamestate.transition.enterdungeon.loading.LoadMapFromFile;
import dot.gamestate.transition.enterdungeon.loading.PrepareZoneWrapper;
import dot.gamestate.transition.enteroverworld.UnloadAndSaveSummonedCreatures;
import dot.interaction.notification.NotificationService;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.RemoveZonesFromCache;
import dot.loading.loaders.SaveGame;
import dot.loading.loaders.UnloadZone;
import dot.loading.loaders.worldmap.GenerateMapLoader;
import dot.sound.SoundService;

import dalrovel.ICommand;

import java.util.ArrayList;

public class EnterDungeonCommand implements ICommand {
	private static final long serialVersionUID = 2698110423310537211L;
	private final GameContextService service;
	private final DungeonEntryDetails dungeonEntryDetails;
	private final ICommand initialCommand;

	public EnterDungeonCommand(GameContextService service,
		DungeonEntryDetails dungeonEntryDetails,
		ICommand initialCommand
	) {
		this.service = service;
		this.dungeonEntryDetails = dungeonEntryDetails;
		this.initialCommand = initialCommand;
	}

	@Override
	public void execute() {
		GameStateService gameStateService = service.gameStateService;
		Main gameStateManager = service.gameStateManager;
		SoundService soundService = service.soundService;
		MapZone enterZone = dungeonEntryDetails.enterZone;
		OverworldLocation enterLocation = dungeonEntryDetails.enterLocation;

		service.disableDungeonRender = false;
		gameStateService.clearEventBus();
		gameStateService.clearSystems();
		// The GUI is saved before it is cleared; reversing these two calls would save an empty
		// GUI.
		gameStateService.saveGui();
		gameStateService.clearGui();
		soundService.checkForAudioDeviceChange();

		ArrayList<String> required = gameStateService.fullRequiredList();
		// Player and Overworld are added to the full required list before determineRequired turns
		// the names into loadables.
		required.add("Player");
		required.add("Overworld");

		ArrayList<Loadable> loadables = gameStateService
			.determineRequired(required);
		// The notification hold is put at the front so it runs before every other step, and it is
		// skipped when the notification service is not set.
		loadables.addFirst(context -> {
			NotificationService notificationService = service.notificationService;
			if(notificationService != null) {
				notificationService.hold();
			}
		});
		loadables.add(new UnloadAndSaveSummonedCreatures());
		// Save and cache removal happen only when autoSave is true, which is the default. Both run
		// after summoned creatures are unloaded and before the zone is unloaded.
		if (dungeonEntryDetails.autoSave) {
			loadables.add(new SaveGame((byte) 1));
			loadables.add(new RemoveZonesFromCache());
		}
		loadables.add(new UnloadZone());
		loadables.add(new PrepareDungeonUI(service));

		DungeonSetupContext dungeonSetupContext = new DungeonSetupContext();
		// A given zone takes precedence and needs no map step. Otherwise the location's map is
		// generated if it does not exist yet, or loaded from file. Both map steps receive the
		// shared setup context.
		if (enterZone != null) {
			dungeonSetupContext.zone = dungeonEntryDetails.enterZone;
		} else if (enterLocation != null) {
			if (!enterLocation.mapIsGenerated()) {
				loadables.add(new GenerateMapLoader(dungeonSetupContext, enterLocation, dungeonEntryDetails));
			} else {
				loadables.add(new LoadMapFromFile(dungeonSetupContext, dungeonEntryDetails));
			}
		} else {
			// When neither zone nor location is set, this throws after the event bus, systems and
			// GUI have already been cleared.
			throw new RuntimeException("Attempt to load a dungeon with a location or zone specified");
		}
		loadables.add(new PrepareZoneWrapper(dungeonSetupContext, dungeonEntryDetails));

		loadables.add(new PrepareDungeonInteraction(service));
		loadables.add(new PrepareDungeonSystems(service));
		// Pass time is added last, after systems are prepared, and it reads timePassed from the
		// shared loading context.
		loadables.add(new PrepareZonePassTime(service));
		//add final state

		LoadingContext loadingContext = new LoadingContext();
		// The same loadingContext instance is given to both the dungeon state and the loading
		// state.
		DungeonGameState dungeonGameState = new DungeonGameState(service, loadingContext);
		// The initial command is wrapped together with the dungeon state that the loading state
		// receives.
		GameStateWrapper gameStateWrapper = new GameStateWrapper(dungeonGameState, initialCommand);
		LoadingGameState loadingGameState = new LoadingGameState(
			service,
			loadingContext,
			loadables,
			gameStateWrapper
		);
		gameStateManager.loadGameState(loadingGameState);
	}
}
