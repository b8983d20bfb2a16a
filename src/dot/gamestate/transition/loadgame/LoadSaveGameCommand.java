/*
 * Restarts play from a saved file. execute wipes the event bus, entities, context, systems, GUI,
 * services and zones, then hands a loading list to a LoadingGameState. The list is the full
 * required set followed by fixed steps that read the save and then select UI, zone, abilities,
 * interaction, systems and time passing, before counting the load. The GameStateWrapper built from
 * initialCommand is shared by the zone selector and the loading state.
 */
package dot.gamestate.transition.loadgame;

import dot.GameContextService;
import dot.Main;
import dot.gamestate.GameStateService;
import dot.gamestate.loadables.PrepareAbilities;
import dot.gamestate.loadables.SelectInteractionLoader;
import dot.gamestate.loadables.SelectSystemsLoader;
import dot.gamestate.loadables.SelectTimePassLoader;
import dot.gamestate.loadables.SelectUILoader;
import dot.gamestate.loadables.SelectZoneLoader;
import dot.gamestate.state.loadmenu.GameStateWrapper;
import dot.gamestate.state.loadmenu.LoadingGameState;
import dot.loading.Loadable;
import dot.loading.loaders.LoadSavedGame;
import dot.loading.loaders.LoadingContext;
import dot.saving.LoadSavedGameContext;
import dot.saving.SavedGameFileMetaData;

import dalrovel.ICommand;

import java.util.ArrayList;

public class LoadSaveGameCommand implements ICommand {

	private static final long serialVersionUID = 3616720187558260232L;

	private final GameContextService service;
	private final SavedGameFileMetaData savedGameFileMetaData;
	private final ICommand initialCommand;

	public LoadSaveGameCommand (GameContextService service, SavedGameFileMetaData savedGameFileMetaData, ICommand initialCommand) {
		this.service = service;
		this.savedGameFileMetaData = savedGameFileMetaData;
		this.initialCommand = initialCommand;
	}

	@Override
	public void execute () {
		GameStateService gameStateService = service.gameStateService;
		Main gameStateManager = service.gameStateManager;
		service.disableDungeonRender = false;
		gameStateService.clearEventBus();
		gameStateService.clearEntityManager();
		gameStateService.clearGameContextService();
		gameStateService.clearSystems();
		gameStateService.clearGui();
		gameStateService.clearServices();
		gameStateService.clearZones();
		ArrayList<String> required = gameStateService.fullRequiredList();
		ArrayList<Loadable> loadables = gameStateService.determineRequired(required);
		// The same savedGameWrapper instance is given to LoadSavedGame and SelectZoneLoader, and
		// it is the object they share. LoadSavedGame is added to the list first.
		LoadSavedGameContext savedGameWrapper = new LoadSavedGameContext();
		GameStateWrapper gameStateWrapper = new GameStateWrapper(initialCommand);
		LoadingContext loadingContext = new LoadingContext(service);
		loadables.add(new LoadSavedGame(savedGameWrapper, savedGameFileMetaData));
		loadables.add(new SelectUILoader(service));
		loadables.add(new SelectZoneLoader(savedGameWrapper, gameStateWrapper, loadingContext));
		loadables.add(new PrepareAbilities());
		loadables.add(new SelectInteractionLoader(service));
		loadables.add(new SelectSystemsLoader(service));
		loadables.add(new SelectTimePassLoader(service));
		// Appended last, after every load step in the list.
		loadables.add(context -> {
			context.service.loadGameCount++;
		});
		LoadingGameState loadingGameState = new LoadingGameState(service, loadingContext, loadables, gameStateWrapper);
		gameStateManager.loadGameState(loadingGameState);
	}

}
