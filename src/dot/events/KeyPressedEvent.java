/*
 * Wraps the AWT KeyEvent of a key press in a final field.
 */
package dot.events;

import java.awt.event.KeyEvent;

public class KeyPressedEvent {
	public KeyPressedEvent(KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
	}

	public final KeyEvent keyEvent;
}
