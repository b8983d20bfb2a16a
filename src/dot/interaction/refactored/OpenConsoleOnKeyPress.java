package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.dev.externalconsole.ConsoleEditorServer;
import dot.events.KeyPressedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.awt.event.KeyEvent;

/** Connects key presses on map or inventory to console operations. */
public class OpenConsoleOnKeyPress implements IConsumes<KeyPressedEvent>, ISubscribes {

	private static final long serialVersionUID = -5698725943689752666L;
	private GameContextService service;

	public OpenConsoleOnKeyPress(GameContextService service) {
		this.service = service;
	}

	/* ############################## METHODS ############################## */

	/** Subscribe to the key pressed event. */
	@Override
	public void subscribe() {
		EventBus.subscribe(KeyPressedEvent.class, this);
	}

	/**
	 * Handles key presses on map or inventory.
	 * 
	 * @param keyEvent key event
	 */
	@Override
	public void consumeEvent(KeyPressedEvent keyEvent) {
		// Outside debug mode, none of these keys do anything.
		if (!GameSettings.debugMode) {
			return;
		}

		var code = keyEvent.keyEvent.getKeyCode();

		// Console open close.
		if (code == KeyEvent.VK_NUMPAD0 ||
				code == KeyEvent.VK_DEAD_TILDE ||
				code == KeyEvent.VK_BACK_QUOTE ||
				code == KeyEvent.VK_F8) {

			var guiCreationService = service.guiCreationService;
			var consoleWindow = guiCreationService.getConsoleWindow();
			if (consoleWindow != null) {
				consoleWindow.close();
			} else {
				guiCreationService.showConsole();
			}
		} else if (code == KeyEvent.VK_F10) { // Launch Web Console Editor.
			// F10 opens the external console editor in the browser whether or not the in-game
			// console is open.
			ConsoleEditorServer.openInBrowser();
		}
	}

}
