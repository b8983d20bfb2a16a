/*
 * Wraps the AWT KeyEvent of a key release in a final field.
 */
package dot.events;

import java.awt.event.KeyEvent;

public class KeyReleasedEvent {
	public KeyReleasedEvent(KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
	}

	public final KeyEvent keyEvent;
}
