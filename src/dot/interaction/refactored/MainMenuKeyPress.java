/*
 * Turns raw key codes into main menu actions while the game sits in the main menu state. The
 * handler is subscribed to every key press, so the focus mode check and the game state check
 * discard presses that arrive anywhere else. The developer language switch sees the code first.
 * Only then is the code matched against fixed letter keys rather than configurable bindings.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.KeyPressedEvent;
import dot.gamestate.state.mainmenu.MainMenuGameState;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

import java.awt.event.KeyEvent;

/** Connects main menu key presses to main menu actions. */
public class MainMenuKeyPress implements IConsumes<KeyPressedEvent>, ISubscribes {

	private static final long serialVersionUID = 20250804L;

	private final GameContextService service;

	public MainMenuKeyPress(GameContextService service) {
		this.service = service;
	}

	/* ############################## METHODS ############################## */

	/** Subscribe to the key pressed event. */
	@Override
	public void subscribe() {
		EventBus.subscribe(KeyPressedEvent.class, this);
	}

	/**
	 * Handles key presses for the main menu.
	 * 
	 * @param k key event
	 */
	@Override
	public void consumeEvent(KeyPressedEvent k) {
		// While GuiManager reports focus mode, no menu shortcut fires.
		if (!GuiManager.Instance.isFocusMode) {
			if (service.gameStateManager.currentGameState instanceof MainMenuGameState mmgs) {

				var code = k.keyEvent.getKeyCode();
				// A code consumed by the language switch never reaches the switch below.
				if (service.localizationService.developerLanguageSwitch(code)) {
					return;
				}
				// Codes with no case fall through without effect.
				switch (code) {
					case KeyEvent.VK_N:
						mmgs.doNewGame();
						break;

					case KeyEvent.VK_O:
						mmgs.doOptions();
						break;

					case KeyEvent.VK_C:
						mmgs.doCredits();
						break;

					case KeyEvent.VK_P:
						mmgs.doPatchNotes();
						break;

					case KeyEvent.VK_L:
						mmgs.doLoadGame();
						break;

					// Both X and E lead to the same exit action.
					case KeyEvent.VK_X:
					case KeyEvent.VK_E:
						mmgs.doExit();
						break;

					case KeyEvent.VK_M:
						mmgs.doToggleMusic();
						break;
				}
			}
		}
	}

}
