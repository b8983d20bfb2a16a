/*
 * Starts a fresh game. execute stops music, clears the event bus, entities, context, systems, GUI
 * and static data, and resets the player name and save data. It then queues a loading list for a
 * LoadingGameState that exits to a new DungeonGameState. The list builds or loads the overworld,
 * and can import player data from another save. It then generates and prepares the starter dungeon
 * floor with its UI, interaction, systems and time passing.
 */
package dot.gamestate.transition.newgame;

import dot.GameContextService;
import dot.Main;
import dot.gamestate.GameStateService;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.gamestate.state.dungeon.loading.PrepareDungeonInteraction;
import dot.gamestate.state.dungeon.loading.PrepareDungeonSystems;
import dot.gamestate.state.dungeon.loading.PrepareDungeonUI;
import dot.gamestate.state.loadmenu.GameStateWrapper;
import dot.gamestate.state.loadmenu.LoadingGameState;
import dot.gamestate.state.shared.PrepareZonePassTime;
import dot.gamestate.transition.newgame.loading.PrepareStarterDungeonGenerateMap;
import dot.gamestate.transition.newgame.loading.PrepareStarterDungeonPrepareZone;
import dot.loading.Loadable;
import dot.loading.loaders.LoadSavedPlayerData;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.worldmap.GenerateOverworld;
import dot.loading.tracking.LoadContext;
import dot.loading.tracking.LoadableBank;
import dot.saving.SavedGameFileMetaData;
import dot.saving.files.SavedGameFile;
import dot.sound.MusicService;
import dot.sound.SoundService;

import dalrovel.ICommand;

import java.util.ArrayList;

public class NewGameCommand implements ICommand {

	private static final long serialVersionUID = -8774727978061418957L;

	private final GameContextService service;
	private final SavedGameFileMetaData characterPortSource;
	/**
	 * Zero means the standard loader named Overworld is used, and any other value generates the
	 * overworld from this seed. It is read inside execute, so it must be set before execute runs.
	 */
	public long worldSeed;

	public NewGameCommand (GameContextService service) {
		this.service = service;
		this.characterPortSource = null;
	}

	public NewGameCommand (GameContextService service, SavedGameFileMetaData characterPortSource) {
		this.service = service;
		this.characterPortSource = characterPortSource;
	}

	@Override
	public void execute () {
		GameStateService gameStateService = service.gameStateService;
		Main gameStateManager = service.gameStateManager;
		SoundService soundService = service.soundService;
		MusicService musicService = service.musicService;
		service.disableDungeonRender = false;
		musicService.stopMusic();
		gameStateService.clearEventBus();
		gameStateService.clearEntityManager();
		gameStateService.clearGameContextService();
		gameStateService.clearSystems();
		gameStateService.clearGui();
		gameStateService.clearStaticData();
		soundService.checkForAudioDeviceChange();
		service.playerName = "Player";
		service.saveData = new SavedGameFile();
		ArrayList<String> required = gameStateService.fullRequiredList();
		required.add("Player");
		// The Overworld name is requested only when no seed is set. With a seed, the generator
		// added below takes its place.
		if (worldSeed == 0) {
			required.add("Overworld");
		}
		ArrayList<Loadable> loadables = gameStateService.determineRequired(required);
		if (worldSeed != 0) {
			loadables.add(new GenerateOverworld(worldSeed));
			// getSafe may return null, so the loaded flag is set only when the bank holds an
			// Overworld entry.
			LoadContext standardOverworldLoadable = LoadableBank.instance.getSafe("Overworld");
			if (standardOverworldLoadable != null) {
				standardOverworldLoadable.didLoad = true;
			}
		}
		// Set only through the two-argument constructor. It names a save whose player data is
		// loaded into the new game.
		if (characterPortSource != null) {
			loadables.add(new LoadSavedPlayerData(characterPortSource));
		}
		loadables.add(new PrepareStarterDungeonGenerateMap(service));
		loadables.add(new PrepareDungeonUI(service));
		loadables.add(new PrepareStarterDungeonPrepareZone(service));
		loadables.add(new PrepareDungeonInteraction(service));
		loadables.add(new PrepareDungeonSystems(service));
		loadables.add(new PrepareZonePassTime(service));
		loadables.add(context -> {
			context.service.newGameCount++;
		});
		// One LoadingContext is shared by the loading state and the dungeon state it exits to.
		LoadingContext loadingContext = new LoadingContext();
		DungeonGameState dungeonGameState = new DungeonGameState(service, loadingContext);
		GameStateWrapper exitState = new GameStateWrapper(dungeonGameState);
		LoadingGameState loadingGameState = new LoadingGameState(service, loadingContext, loadables, exitState);
		gameStateManager.loadGameState(loadingGameState);
	}

}
