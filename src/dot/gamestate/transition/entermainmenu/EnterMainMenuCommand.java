/*
 * Returns the game to the main menu. It tears down the running state's event bus, systems, GUI,
 * services and static data, and resets the open save. It then hands a LoadingGameState a list of
 * loading steps, which ends in the main menu state. The steps are named loaders, chosen by string
 * and resolved through GameStateService.determineRequired, plus one inline step that sets up input
 * and notifications. The initialCommand travels with the main menu state inside a
 * GameStateWrapper.
 */
package dot.gamestate.transition.entermainmenu;

import dot.GameContextService;
import dot.Main;
import dot.gamestate.GameStateService;
import dot.gamestate.state.loadmenu.GameStateWrapper;
import dot.gamestate.state.loadmenu.LoadingGameState;
import dot.gamestate.state.mainmenu.MainMenuGameState;
import dot.gui.textpanel.TextPanelAreaSimple;
import dot.interaction.notification.NotificationService;
import dot.interaction.refactored.MainMenuKeyPress;
import dot.interaction.refactored.OpenConsoleOnKeyPress;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.saving.files.SavedGameFile;
import dot.sound.MusicService;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.Utils;

import java.util.ArrayList;

public class EnterMainMenuCommand implements ICommand {

	private static final long serialVersionUID = -4986569899014210012L;
	private final GameContextService service;
	private final ICommand initialCommand;
	
    public EnterMainMenuCommand(GameContextService service, ICommand initialCommand) {
    	this.service = service;
    	this.initialCommand = initialCommand;
    }

    @Override
    public void execute() {
    	final Main gameStateManager = service.gameStateManager;
    	final GameStateService gameStateService = service.gameStateService;
    	final MusicService musicService = service.musicService;
    	final SoundService soundService = service.soundService;
    	
    	gameStateService.clearEventBus();
    	gameStateService.clearSystems();
    	// The GUI is saved before clearGui runs, because saving afterwards would have nothing left
    	// to save.
    	gameStateService.saveGui();
    	gameStateService.clearGui();
    	gameStateService.clearServices();
    	gameStateService.clearStaticData();
    	soundService.checkForAudioDeviceChange();
    	
    	// removes music override
    	musicService.clearMusicOverride();
    	
    	// clear open save file
    	service.saveData = new SavedGameFile();
    	
    	MainMenuGameState mainMenuGameState = new MainMenuGameState(gameStateManager, service);
    	GameStateWrapper gameStateWrapper = new GameStateWrapper(mainMenuGameState, initialCommand);
     
        ArrayList<String> required = new ArrayList<>();
        required.add("Icon");
        required.add("Fonts");
        required.add("Console");
        
        required.add("MainMenu");
        required.add("PreloadFiles");
        
        required.add("Sounds");
        required.add("Music");
        
        // These migration steps are added only on macOS, and each one also returns early on other
        // systems.
        if(Utils.isMacOS()) {
        	required.add("MoveMacOsSaveFiles_v059");
	        required.add("MoveMacOsSettings_v059");
        }
        
        ArrayList<Loadable> loadables = gameStateService.determineRequired(required);
        
        // Being appended after determineRequired, this step runs after all the named loaders. It
        // subscribes the console and main menu key handlers and installs a new notification
        // service backed by a simple text panel.
        loadables.add(context -> {
        	final OpenConsoleOnKeyPress openConsoleOnKeyPress = new OpenConsoleOnKeyPress(service);
        	openConsoleOnKeyPress.subscribe();
        	
        	// create simple text panel area and assign it to the notification service
        	final TextPanelAreaSimple textPanelArea = new TextPanelAreaSimple(gameStateManager);
        	service.notificationService = new NotificationService(service, textPanelArea, null);
        	new MainMenuKeyPress(service).subscribe();
        });

        // This context is passed into the loading state, which carries the steps through to the
        // wrapped main menu state.
        LoadingContext loadingContext = new LoadingContext();
        LoadingGameState loadMenuState = new LoadingGameState(service, loadingContext, loadables, gameStateWrapper);
        gameStateManager.loadGameState(loadMenuState);
    }
}
