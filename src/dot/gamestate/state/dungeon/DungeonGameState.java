/*
 * Runs the dungeon screen: load prepares the player and services, and update drives each frame.
 * load takes the GUI manager, render context and system manager and must run before update, which
 * uses all three. Each frame updates mouse status, handles the show-names key, applies queued
 * entity removals, fires queued events and runnables, draws queued redraws, updates game systems,
 * then updates and draws the GUI. Key presses and releases are passed on as EventBus events. Focus
 * changes notify music and clear held keys.
 */
package dot.gamestate.state.dungeon;

import dot.GameContextService;
import dot.Main;
import dot.controls.KeyBindings;
import dot.controls.MouseStatusService;
import dot.data.debug.GameSettings;
import dot.data.skills.Skills;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.data.statuseffects.PlayerCannotEscapeStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.GameSystemManager;
import dot.engine.RenderContext;
import dot.events.DungeonEnteredEvent;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.events.MouseNotInWindowEvent;
import dot.events.WindowResizedEvent;
import dot.gui.GuiCreationService;
import dot.loading.loaders.LoadingContext;
import dot.render.RedrawQueue;
import dot.saving.SaveGameFileUtil;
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

public class DungeonGameState implements GameState, KeyObserver {
	private static final long serialVersionUID = 1L;
	private final GameContextService service;
	private final LoadingContext loadingContext;
	private GuiManager guiManager;
	/**
	 * parent is the game state manager; it supplies frame and sleep timings and the screen size.
	 */
	private Main parent;
	private RenderContext renderContext;
	private GameSystemManager gameSystemManager;

	public DungeonGameState(GameContextService service, LoadingContext loadingContext) {
		super();
		this.parent = service.gameStateManager;
		this.loadingContext = loadingContext;
		this.service = service;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {

	}

	/**
	 * Set on the graphics at the start of every frame, so each frame begins with the same font.
	 */
	private Font defaultFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);

	@Override
	public void update(Graphics2D g, double delta) {
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		KeyBindings keyBindings = service.keyBindings;
		KeyHandler keyHandler = service.keyHandler;
		MouseStatusService mouseStatusService = service.mouseStatusService;
		// Dev HUD timing is on when the HUD is shown or printed. Each section below (prep, events,
		// systems, GUI) starts and ends its own timer only in that case.
		boolean devHud = GameSettings.showDevHud || GameSettings.printDevHud;
		
		if (devHud) {
			GameSettings.prepAvg.start();
			long frameTime = parent.update_time_nano;
			GameSettings.fpsTimer.add(frameTime);
			GameSettings.sleepTimer.add((long) parent.sleep_time_nano);
			GameSettings.gameStatePerformance.frame(frameTime);
		}
		
		g.setFont(defaultFont);
		// The render context gets this frame's Graphics2D before systems run, so their drawing
		// goes to the current frame.
		renderContext.g = g;

		// Update mouse status
		mouseStatusService.frameUpdate();
		
		/* Testing Section */
		int showNamesCode = keyBindings.getCode("showNames");
		// Unless display names are set to toggle, showNames follows the key: true while
		// "showNames" is held and false once it is released. With toggling on, showNames is left
		// for other code to change.
		if (!GameSettings.displayNameToggle) {
			if (keyHandler.isPressed(showNamesCode)) {
				GameSettings.showNames = true;
			} else {
				GameSettings.showNames = false;
			}
		}

		if (devHud) {
			GameSettings.prepAvg.end();
		}

		// Queued removals happen before events fire, and the redraw queue is drained after them.
		// Anything that events queue for drawing is therefore drawn in the same frame.
		if (devHud) {
			GameSettings.lastEventAvg.start();
		}
		
		// Do any queued removes - whatever clears the current list
		entityPlacerService.removeQueued();

		// Do all events
		GameSystemManager.fire_all_events_do_all_runnables();

		// draw any new queued entities
		RedrawQueue.draw_queued_items();
		
		
		if (devHud) {
			GameSettings.lastEventAvg.end();
		}		

		if (devHud) {
			GameSettings.lastSystemAvg.start();
		}
		
		// update all systems
		gameSystemManager.update(delta);

		if (devHud) {
			GameSettings.lastSystemAvg.end();
		}

		if (devHud) {
			GameSettings.lastGuiAvg.start();
		}
		
		// update gui and draw
		guiManager.update(delta);
		// The GUI is drawn after the systems update, so it is painted last on this frame's
		// graphics.
		guiManager.draw(g);
		
		if (devHud) {
			GameSettings.lastGuiAvg.end();
		}
	}

	@Override
	public void load() {		
		// Counts every entry into the dungeon, including reloads.
		service.dungeonLoadCount++;
		// Registering as an observer is what routes key events to keyPressed and keyReleased
		// below.
		service.keyHandler.addObserver(this);
		service.disableDungeonRender = false;
		guiManager = GuiManager.Instance;
		renderContext = loadingContext.renderContext;
		gameSystemManager = loadingContext.gameSystemManager;
		// Character creation runs before the save directories are chosen, because the skip path
		// sets playerName, which those calls use.
		handleCharacterCreation();		
		SaveGameFileUtil.chooseSaveDirectoryIfMissing(service.saveData, service.playerName);
		SaveGameFileUtil.chooseStaticSaveDirectoryIfMissing(service.saveData, service.playerName);
		// Knowledge is unlocked on every load, then its abilities and recipes are refreshed to
		// match.
		service.playerExperienceService.unlockSkill(Skills.Knowledge, false); 
		service.playerExperienceService.updateAbilities(Skills.Knowledge);
		service.playerExperienceService.updateRecipes(Skills.Knowledge);
		// The entered event fires only after setup is done, and queued notifications are shown
		// last.
		EventBus.fire(new DungeonEnteredEvent());
		service.notificationService.showQueuedMessages();
	}
	
	/**
	 * A non-null playerClass means the player came from a save, so nothing is created. A new game
	 * may add the cannot-escape effect. It then either fills in test values and returns, or plays
	 * the creation music if it exists and opens the loadout pane.
	 */
	private void handleCharacterCreation() {
		MusicService musicService = service.musicService;
		GuiCreationService guiCreationService = service.guiCreationService;
		// Create player
		if (service.playerClass != null) {
			// Do nothing
			// Loading from save
			return;
		}

		if (!GameSettings.enableEarlyEscape) {
			service.statusEffectsService.add(service.player, new PlayerCannotEscapeStatusEffect());
		}
		
		//
		// Fast forward, skip character creation flow
		//
		if (GameSettings.skipClassSelection) {
			// The name gets a random number from 10000 to 99999, for example "testPlayer48213".
			service.playerName = "testPlayer"+Utils.randInt(10000, 99999);
			String playerClass = JavaScanner.M("Tester");
			service.playerClass = playerClass;
			service.playerClassText = LocalizableText.T(playerClass);
			return;
		}
		
		// The creation music is optional; if it is missing, the pane opens without it.
		MusicPackage creationMusic = MusicPackagesBank.instance.getSafe("creation");
		if (creationMusic != null) {
			musicService.play(creationMusic);
		}
		
		guiCreationService.showLoadoutPane();
	}

	@Override
	public void exit() {

	}

	@Override
	public void windowResized() {
		// The new size is read from the manager and broadcast, so listeners can re-lay out.
		int width = parent.getScreenWidth();
		int height = parent.getScreenHeight();
		EventBus.fire(new WindowResizedEvent(width, height));
	}

	@Override
	public void focusLost() {
		// With no service there is nothing to notify. Music still hears about the focus loss even
		// when the key handler is missing.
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
		
		// Keys are cleared because releases made while the window lacks focus are not received,
		// and those keys would otherwise stay pressed.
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
		
		// Presses are cleared again on regaining focus, so each time focus returns the key state
		// starts empty.
		keyHandler.clearPresses();
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		// The raw key event is wrapped and broadcast; this method always returns false.
		EventBus.fire(new KeyPressedEvent(e));
		return false;
	}

	@Override
	public boolean keyReleased(KeyEvent e) {
		EventBus.fire(new KeyReleasedEvent(e));
		return false;		
	}

}
