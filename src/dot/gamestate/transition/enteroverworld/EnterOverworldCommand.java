/*
 * Leaves the current state for the overworld. It clears the event bus, systems and GUI, saving the
 * GUI first, and checks the audio device. It then builds the loading steps: the full required list
 * plus "Player" and "Overworld", resolved by determineRequired, with a notification-hold step
 * placed in front and a fixed sequence of teardown, save and setup steps appended. Unlike the main
 * menu transition, services, static data and save data are kept. The LoadingGameState runs the
 * steps and then shows the OverworldGameState, and both states share one LoadingContext.
 */
package dot.gamestate.transition.enteroverworld;

import dot.GameContextService;
import dot.Main;
import dot.gamestate.GameStateService;
import dot.gamestate.state.loadmenu.LoadingGameState;
import dot.gamestate.state.overworld.OverworldGameState;
import dot.gamestate.state.overworld.loading.PrepareOverworldInteraction;
import dot.gamestate.state.overworld.loading.PrepareOverworldSystems;
import dot.gamestate.state.overworld.loading.PrepareOverworldUI;
import dot.gamestate.state.shared.PrepareZonePassTime;
import dot.gamestate.transition.enteroverworld.loading.PrepareOverworldPrepareZone;
import dot.interaction.notification.NotificationService;
import dot.loading.Loadable;
import dot.loading.loaders.ClearZoneCache;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.RemoveZonesFromCache;
import dot.loading.loaders.SaveGame;
import dot.loading.loaders.UnloadZone;
import dot.sound.SoundService;

import dalrovel.ICommand;

import java.util.ArrayList;

public class EnterOverworldCommand implements ICommand {

	private static final long serialVersionUID = 2589564094776761196L;
	private final GameContextService service;
	
	public EnterOverworldCommand(GameContextService service) {
    	this.service = service;
    }
    
    @Override
    public void execute() {
    	final GameStateService gameStateService = service.gameStateService;
    	final Main gameStateManager = service.gameStateManager;
    	final SoundService soundService = service.soundService;
    	
    	gameStateService.clearEventBus();
    	gameStateService.clearSystems();
    	gameStateService.saveGui();
    	gameStateService.clearGui();
    	soundService.checkForAudioDeviceChange();
    	ArrayList<String> requiredFacetLoader = gameStateService.fullRequiredList();
    	requiredFacetLoader.add("Player");
    	requiredFacetLoader.add("Overworld");
    	
    	ArrayList<Loadable> loadables = gameStateService.determineRequired(requiredFacetLoader);
    	// addFirst puts this step ahead of every named loader, so notifications are held before
    	// any loading work starts. It is skipped when no notification service exists.
    	loadables.addFirst(context -> {
    		NotificationService notificationService = service.notificationService;
    		
    		if(notificationService != null) {
    			notificationService.hold();
    		}
    	});
    	// Appended steps run in list order. Summoned creatures are saved before the zone is
    	// unloaded, and the game is saved before zones are removed from the cache and the cache is
    	// cleared. After that, the overworld UI, interaction, systems and pass-time steps follow.
    	loadables.add(new UnloadAndSaveSummonedCreatures());
    	loadables.add(new UnloadZone());
    	loadables.add(new PrepareOverworldPrepareZone(service));
    	loadables.add(new SaveGame((byte)1));
		loadables.add(new RemoveZonesFromCache());
		loadables.add(new ClearZoneCache());
		loadables.add(new PrepareOverworldUI(service));
    	loadables.add(new PrepareOverworldInteraction(service));
    	loadables.add(new PrepareOverworldSystems(service));
    	loadables.add(new PrepareZonePassTime(service));

        LoadingContext loadingContext = new LoadingContext();
        // The overworld state gets the same loadingContext as the loading state, so whatever the
        // steps store there is visible to it.
        OverworldGameState overworldGameState = new OverworldGameState(service, loadingContext);
        LoadingGameState loadingGameState = new LoadingGameState(service, loadingContext, loadables, overworldGameState);
        gameStateManager.loadGameState(loadingGameState);
    }
}
