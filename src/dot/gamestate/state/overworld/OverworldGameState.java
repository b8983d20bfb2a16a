/*
 * Runs the overworld screen once its loaders have finished. load() takes the render context and
 * system manager that a loader placed on the LoadingContext, registers this state as a key
 * observer, and sets up a generated test player when class selection is skipped. It then places a
 * life bar entity and fires OverworldEnteredEvent. Each update(g, delta) runs the show-names key,
 * fires queued events and runnables, draws queued redraws, updates systems, and then updates and
 * draws the GUI, timing each stage when the dev HUD is on. Key presses, resizes and focus changes
 * are passed on as events.
 */
package dot.gamestate.state.overworld;

import dot.GameContextService;
import dot.Main;
import dot.controls.KeyBindings;
import dot.controls.MouseStatusService;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.engine.GameSystemManager;
import dot.engine.RenderContext;
import dot.engine.component.CustomRendererComponent;
import dot.engine.component.Entity;
import dot.events.KeyPressedEvent;
import dot.events.MouseNotInWindowEvent;
import dot.events.OverworldEnteredEvent;
import dot.events.WindowResizedEvent;
import dot.interaction.OverworldMovementDetails;
import dot.loading.loaders.LoadingContext;
import dot.render.OverworldLifeBarRenderer;
import dot.render.RedrawQueue;
import dot.services.placement.EntityPlacerService;
import dot.sound.MusicService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gamestate.GameState;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyHandler;
import dalrovel.input.KeyObserver;
import dalrovel.localization.LocalizableText;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;

public class OverworldGameState implements GameState, KeyObserver {

	private final Main parent;
	private final LoadingContext loadingContext;

	public boolean showErrorLoadingMessage;
	private GameContextService service;
	private RenderContext renderContext;
	/**
	 * Null until load() copies it from the loading context; update() calls it without a check, so
	 * load() must run before the first update().
	 */
	private GameSystemManager gameSystemManager;

	public OverworldGameState(GameContextService service, LoadingContext loadingContext) {
		super();
		this.parent = service.gameStateManager;
		this.service = service;
		this.loadingContext = loadingContext;
		// Only used until load(), which replaces it with the context built during loading.
		this.renderContext = new RenderContext();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {

	}

	@Override
	public void exit() {

	}

	@Override
	public void update(Graphics2D g, double delta) {

		EntityPlacerService entityPlacerService = service.entityPlacerService;
		KeyBindings keyBindings = service.keyBindings;
		KeyHandler keyHandler = service.keyHandler;
		MouseStatusService mouseStatusService = service.mouseStatusService;

		// Timing runs whether the HUD is shown or only printed; each start() below has a matching
		// end(), so each average covers exactly one stage.
		boolean devHud = GameSettings.showDevHud || GameSettings.printDevHud;

		if (devHud) {
			GameSettings.prepAvg.start();

			long frameTime = parent.update_time_nano;
			GameSettings.fpsTimer.add(parent.update_time_nano);
			GameSettings.sleepTimer.add((long) parent.sleep_time_nano);

			GameSettings.gameStatePerformance.frame(frameTime);
		}

		// The render system holds this same context object, so setting g here makes it draw to
		// this frame's graphics.
		this.renderContext.g = g;
		g.setFont(new Font("Monospaced", Font.PLAIN, 12));

		mouseStatusService.frameUpdate();

		// show names
		{
			int showNamesCode = keyBindings.getCode("showNames");
			// With the toggle off, names show only while the key is held; with it on, showNames is
			// left alone here.
			if (GameSettings.displayNameToggle == false) {
				if (keyHandler.isPressed(showNamesCode)) {

					GameSettings.showNames = true;
				} else {
					GameSettings.showNames = false;

				}
			}
		}

		if (devHud) {
			GameSettings.prepAvg.end();
		}

		// fire all events
		// do all runnables
		if (devHud) {
			GameSettings.lastEventAvg.start();
		}

		{
			// Queued removals happen before events fire, so this frame's interactions work on the
			// entity set after removal.
			entityPlacerService.removeQueued();

			// run all interactions
			GameSystemManager.fire_all_events_do_all_runnables();

			// draw items requested by interactions
			// this process is separate to allow redraws to manage removing old messages
			// the interactions need to queue but don't actually draw things until this part
			RedrawQueue.draw_queued_items();
		}
		if (devHud) {
			GameSettings.lastEventAvg.end();
		}

		// run all system updates
		if (devHud) {
			GameSettings.lastSystemAvg.start();
		}

		{
			// Systems update after events and redraws, so they see this frame's interaction
			// results.
			gameSystemManager.update(delta);
		}

		if (devHud) {
			GameSettings.lastSystemAvg.end();
		}

		if (devHud) {
			GameSettings.lastGuiAvg.start();
		}
		// Update gui elements
		{
			GuiManager.Instance.update(delta);
			// The GUI is drawn after the systems, so it lands on top of what they drew to g.
			GuiManager.Instance.draw(g);
		}
		if (devHud) {
			GameSettings.lastGuiAvg.end();
		}

	}

	@Override
	public void load() {
		service.overworldLoadCount++;

		// Clearing before adding the observer drops any key state left over from the previous
		// state.
		service.keyHandler.clearAll();
		this.service.keyHandler.addObserver(this);

		this.renderContext = loadingContext.renderContext;
		this.gameSystemManager = loadingContext.gameSystemManager;

		// If selection is on and no class is set, the loadout pane asks for one; if skipped, the
		// name is "testPlayer" plus randInt(10000, 99999), for example testPlayer12345.
		if (!GameSettings.skipClassSelection) {
			if (service.playerClass == null) {
				service.guiCreationService.showLoadoutPane();
			}
		} else {
			if (service.playerClass == null) {
				service.playerName = "testPlayer" + Utils.randInt(10000, 99999);
				String playerClass = JavaScanner.M("Tester");
				service.playerClass = playerClass;
				service.playerClassText = LocalizableText.T(playerClass);
			}
		}

		// The life bar shares the player's spatial and life components instead of copying them, so
		// it follows the player's position and health.
		Entity lifeBar = new Entity();
		lifeBar.mapSpatialComponent = service.player.mapSpatialComponent;
		lifeBar.lifeComponent = service.player.lifeComponent;
		lifeBar.neverSave = true;
		OverworldLifeBarRenderer lifeBarRenderer = new OverworldLifeBarRenderer();
		lifeBar.customRendererComponent = new CustomRendererComponent(lifeBarRenderer);

		EntityPlacerService entityPlacer = service.entityPlacerService;
		entityPlacer.placeSimpleEntity(lifeBar);

		// Movement details are computed once the player and life bar are in place, then stored for
		// later overworld use.
		OverworldMovementDetails movementDetails = service.overworldMovementService.getMovementDetails();
		service.overworldData.movementDetails = movementDetails;

		EventBus.fire(new OverworldEnteredEvent());

		// notificationService is created by PrepareOverworldUI, so that loader must have run
		// before this call.
		service.notificationService.showQueuedMessages();

	}

	@Override
	public void windowResized() {
		int width = parent.getScreenWidth();
		int height = parent.getScreenHeight();
		// Camera_Interaction, subscribed during UI loading, receives this event.
		EventBus.fire(new WindowResizedEvent(width, height));
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		// Every key press is re-fired as KeyPressedEvent for the handlers subscribed during
		// loading.
		EventBus.fire(new KeyPressedEvent(e));
		return false;
	}

	@Override
	public void focusLost() {

		// Focus events can arrive before the service is set, so each step checks for null first.
		if (service == null) {
			return;
		}

		KeyHandler keyHandler = service.keyHandler;
		MusicService musicService = service.musicService;

		if (musicService != null) {
			musicService.focusLost();
		}

		if (keyHandler == null) {
			return;
		}

		// Keys held when focus was lost would never get a release event, so their presses are
		// cleared.
		keyHandler.clearPresses();

		EventBus.fire(new MouseNotInWindowEvent());

	}

	@Override
	public void focusGained() {

		if (service == null) {
			return;
		}

		KeyHandler keyHandler = service.keyHandler;
		MusicService musicService = service.musicService;

		if (musicService != null) {
			musicService.focusGained();
		}

		if (keyHandler == null) {
			return;
		}

		// Presses are cleared again on return, so keys from outside the window do not count.
		keyHandler.clearPresses();
	}

}
