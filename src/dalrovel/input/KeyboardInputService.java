/*
 * Answers whether a key is held, by binding name or by code, through the key handler of the game
 * context service. It also reports changes in two named keys between successive calls.
 */
package dalrovel.input;

import dot.GameContextService;
import dot.controls.KeyBindings;

public class KeyboardInputService {
    private final GameContextService service;
    private boolean isComparingItemsPrevious;
    private boolean isForceMovePrevious;

    public KeyboardInputService(GameContextService service) {
        this.service = service;
    }

    public boolean isPressed(String str) {
        KeyBindings keyBindings = service.keyBindings;
        KeyHandler keyHandler = service.keyHandler;

        final int code = keyBindings.getCode(str);
        // A code of -1 means the bindings have no code for the name, and it is reported as not
        // pressed.
        if (code == -1) {
            return false;
        }
        final boolean pressed = keyHandler.isPressed(code);
        if (pressed) return true;
        else return false;
    }

    public boolean isPressed(int code) {
        KeyHandler keyHandler = service.keyHandler;

        final boolean pressed = keyHandler.isPressed(code);
        if (pressed) return true;
        else return false;
    }

    public boolean refreshCompareItems() {
        final boolean b = this.isPressed("compareItems");
        // Returns true only on a call where the state differs from the previous call. Starting
        // from not held, the sequence held, held, released gives true, false, true.
        if (this.isComparingItemsPrevious != b) {
            this.isComparingItemsPrevious = b;
            return true;
        }
        return false;
    }

    public boolean refreshForceMove() {
        final boolean b = this.isPressed("forceMove");
        // Same edge detection as refreshCompareItems, kept in a separate flag.
        if (this.isForceMovePrevious != b) {
            this.isForceMovePrevious = b;
            return true;
        }
        return false;
    }

}
