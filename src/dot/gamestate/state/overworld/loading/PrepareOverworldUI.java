/*
 * Loading step that builds the overworld GUI in GuiManager. It resets the cursor and tooltip,
 * gives GuiManager the screen size, and adds camera panning, the HUD, the text panel, the notify
 * text container and the blinker container. It creates the NotificationService that
 * OverworldGameState.load() uses, and subscribes the camera to window resize events. Tile hover
 * handling is subscribed only in developer mode.
 */
package dot.gamestate.state.overworld.loading;

import dot.GameContextService;
import dot.GuiSettings;
import dot.Main;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.events.TileHoverEvent;
import dot.events.WindowResizedEvent;
import dot.gui.CameraPanning;
import dot.gui.CursorService;
import dot.gui.GuiCreationService;
import dot.gui.blinkers.BlinkerContainer;
import dot.gui.blinkers.RedrawBlinkers;
import dot.gui.notifytext.NotifyTextContainer;
import dot.gui.overworld.overworldHud.OverworldHud;
import dot.gui.textpanel.TextPanelArea;
import dot.gui.tileselection.TileInputRequestService;
import dot.gui.tileselection.TileInputRequestServiceInteraction;
import dot.interaction.Camera_Interaction;
import dot.interaction.notification.NotificationService;
import dot.interaction.playerworld.LogXpGains;
import dot.interaction.refactored.WindowResizedExecuteEvent;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.text.TextLogGroup;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

import java.awt.Point;

import modules.sounds.interaction.PlayBlinkerSound;

public class PrepareOverworldUI implements Loadable {

	private final GameContextService service;

	public PrepareOverworldUI(GameContextService service) {
		this.service = service;
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("Loading");
	}

	@Override
	public void start(LoadingContext context) {

		CursorService cursorService = service.cursorService;
		Main gameStateManager = service.gameStateManager;
		GuiCreationService guiCreationService = service.guiCreationService;
		GuiSettings guiSettings = service.guiSettings;
		TileInputRequestService tileInputRequestService = service.tileInputRequestService;

		GuiManager guiManager = GuiManager.Instance;

		cursorService.setAsNormal();
		guiManager.clearTooltip();

		// The size is read once here and reused at the end of this method.
		int screenWidth = gameStateManager.getScreenWidth();
		int screenHeight = gameStateManager.getScreenHeight();

		guiManager.setScreenWidth(screenWidth);
		guiManager.setScreenHeight(screenHeight);

		CameraPanning cameraPanning = new CameraPanning(service);
		guiManager.addItem(cameraPanning);

		OverworldHud overworldHud = new OverworldHud(gameStateManager, service);
		guiManager.addItem(overworldHud);

		{
			// The text panel opens with the group and position saved in the GUI settings.
			TextLogGroup group = TextLogGroup.getGroup(guiSettings.textPanelGroupSelected);
			Point p = guiSettings.textPanelPosition;
			TextPanelArea textPanelArea = new TextPanelArea(gameStateManager, p.x, p.y, group);
			guiManager.addItem(textPanelArea);
			// XP gain messages are logged into this specific panel.
			new LogXpGains(service, textPanelArea).subscribe();

			// create associated notify text container and notification service
			NotifyTextContainer notifyTextContainer = new NotifyTextContainer(service);
			guiManager.addItem(notifyTextContainer);
			// OverworldGameState.load() calls showQueuedMessages on this service, so this step
			// must run before the state loads.
			service.notificationService = new NotificationService(service, textPanelArea, notifyTextContainer);
		}

		// Blinker container is added after the other gui items
		BlinkerContainer blinkerContainer = new BlinkerContainer(service, 32);
		// The container subscribes itself, and a separate RedrawBlinkers interaction also redraws
		// it.
		blinkerContainer.subscribe();
		guiManager.addItem(blinkerContainer);
		new RedrawBlinkers(service, blinkerContainer).subscribe();
		new PlayBlinkerSound(service).subscribe();

		// Camera interaction has no gui. It manages the camera based on events.
		Camera_Interaction camera_Interaction = new Camera_Interaction(service);
		// WindowResizedEvent is fired by OverworldGameState.windowResized(); the camera also
		// handles the separate execute event.
		EventBus.subscribe(WindowResizedEvent.class, camera_Interaction.windowResized());
		EventBus.subscribe(WindowResizedExecuteEvent.class, camera_Interaction.windowResizedExecute());

		if (GameSettings.developerMode) {

			// Tile hover events reach the tile input request service only in developer mode.
			TileInputRequestServiceInteraction tileInputRequestService_Interaction = new TileInputRequestServiceInteraction(tileInputRequestService);

			EventBus.subscribe(TileHoverEvent.class, tileInputRequestService_Interaction.tileHoverEvent());
		}

		// The size captured at the start is applied again after all items are added. This
		// overwrites any size an item set in between; for example, 1280 by 720 read at the start
		// is what GuiManager keeps.
		int oldScreenWidth = screenWidth;
		int oldScreenHeight = screenHeight;
		guiManager.setScreenWidth(oldScreenWidth);
		guiManager.setScreenHeight(oldScreenHeight);
	}
}
