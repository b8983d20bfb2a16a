/*
 * Tracks which keys are held down and passes key events to registered observers. Pressed and
 * released events first update the held-key table and the shift and alt flags. Pressed, released
 * and typed events then go to a copy of the observer list in registration order, stopping at the
 * first observer that returns true. The string queries look up a code through the key bindings of
 * the game context service and read the same table.
 */
package dalrovel.input;

import dot.GameContextService;
import dot.controls.KeyBindings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Provides a convenient management of keys down and lets keys observers to
 * listen for keys events.
 */
public class KeyHandler extends KeyAdapter {
    /**
     * Null when the no-argument constructor is used. In that case both string-based isPressed
     * overloads return false.
     */
    private final GameContextService service;
    public boolean shift; //If shift is currently down.
    public boolean alt; //If alt is currently down.
    /**
     * Indexed by key code. Only codes 1 to 499 are recorded, and every accessor ignores codes
     * outside that range.
     */
    public boolean[] keyCodes = new boolean[500];
    private ArrayList<KeyObserver> list;

    public KeyHandler() {
        list = new ArrayList<>();
        service = null;
    }

    public KeyHandler(GameContextService gameContextService) {
        list = new ArrayList<>();
        service = gameContextService;
    }

    public void removeObserver(KeyObserver keyObserver) {
        if (keyObserver == null) return;
        list.remove(keyObserver);
    }

    public void clearAll() {
        list.clear();
    }

    public void clearPresses() {
        if (this.alt) {
            // Builds a release event for alt and sends it to observers' keyPressed, then to their
            // keyReleased. Each loop ends at the first observer that returns true.
            KeyEvent keyEvent = new KeyEvent(new JFrame(), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ALT, ' ');
            this.alt = false;
            for (KeyObserver k : list) {
                if (k.keyPressed(keyEvent)) {
                    break;
                }
            }
            for (KeyObserver k : list) {
                if (k.keyReleased(keyEvent)) {
                    break;
                }
            }
        }

        if (this.shift) {
            // The same synthetic release is done for shift, after alt.
            KeyEvent keyEvent = new KeyEvent(new JFrame(), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_SHIFT, ' ');
            this.shift = false;
            for (KeyObserver k : list) {
                if (k.keyPressed(keyEvent)) {
                    break;
                }
            }
            for (KeyObserver k : list) {
                if (k.keyReleased(keyEvent)) {
                    break;
                }
            }
        }

        // Clears every held key after the modifier releases have been sent. Later isPressed calls
        // report nothing held until a new press arrives.
        for (int x = 0; x < 500; x++) {
            this.keyCodes[x] = false;
        }
    }

    public void addObserver(KeyObserver keyObserver) {
        // Duplicates are ignored, so an observer is called at most once per event in each loop.
        if (!list.contains(keyObserver)) {
            list.add(keyObserver);
        }
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        // Codes of 0 or 500 and above are not stored, but they still reach the observers.
        if (keyCode < 500 && keyCode > 0) {
            keyCodes[keyCode] = true;
        }
        switch (keyCode) {
            case KeyEvent.VK_ALT:
                alt = true;
                break;
            case KeyEvent.VK_SHIFT:
                shift = true;
                break;
        }
        // We create a copy because the list may be changed if the
        // observers want to remove themself.
        ArrayList<KeyObserver> observers = new ArrayList<>(list);
        for (KeyObserver k : observers) {
            if (k.keyPressed(keyEvent)) {
                break;
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        if (keyCode < 500 && keyCode > 0) {
            keyCodes[keyCode] = false;
        }
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_ALT:
                alt = false;
                break;
            case KeyEvent.VK_SHIFT:
                shift = false;
                break;
        }

        ArrayList<KeyObserver> observers = new ArrayList<>(list);
        for (KeyObserver k : observers) {
            if (k.keyReleased(keyEvent)) {
                break;
            }
        }
        // Alt releases are consumed only after all observers have seen them.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ALT) keyEvent.consume();
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
        ArrayList<KeyObserver> observers = new ArrayList<>(list);
        for (KeyObserver k : observers) {
            if (k.keyTyped(keyEvent)) {
                break;
            }
        }
        if (keyEvent.getKeyCode() == KeyEvent.VK_ALT) keyEvent.consume();
    }


    public boolean isPressed(int keyCode) {
        if (keyCode < 500 && keyCode > 0) {
            return keyCodes[keyCode];
        } else {
            return false;
        }
    }


    public boolean isPressed(String keyDescription) {
        if (service == null) {
            return false;
        }

        KeyBindings keyBindings = service.keyBindings;
        // A code outside 1 to 499, such as -1, is caught by the range check in isPressed(int) and
        // gives false.
        return isPressed(keyBindings.getCode(keyDescription));
    }

    public boolean isPressed(String key1Description, String key2Description) {
        if (service == null) {
            return false;
        }

        KeyBindings keyBindings = service.keyBindings;
        // True if either bound key is held.
        return isPressed(keyBindings.getCode(key1Description)) || isPressed(keyBindings.getCode(key2Description));
    }

    public void clearCode(int keyCode) {
        if (keyCode < 500 && keyCode > 0) {
            keyCodes[keyCode] = false;
        }
    }
}
