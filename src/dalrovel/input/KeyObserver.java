/*
 * Receives key events. Returning true stops delivery to later observers, and the release and typed
 * handlers return false by default.
 */
package dalrovel.input;

import java.awt.event.KeyEvent;

public interface KeyObserver {

    public boolean keyPressed(KeyEvent keyEvent);

    public default boolean keyReleased(KeyEvent keyEvent) {
        return false;
    }

    public default boolean keyTyped(KeyEvent keyEvent) {
        return false;
    }

}
