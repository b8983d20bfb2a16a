/*
 * Switches the window's mouse cursor between built-in normal, wait and hand cursors and three
 * custom cursors made from images looked up by alias. It stores the current type, so asking again
 * for the same type changes nothing on screen. Each setter also records the identity hash of the
 * object that asked, or -1 when there is none. clearIfSource restores the normal cursor only when
 * the asking object was the last to set one.
 */
package dot.gui;

import dot.GameContextService;
import dot.Main;
import dot.data.ImageBank;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class CursorService {
    private final GameContextService service;
    private String cursorType;
    private final Cursor waitCursor;
    private final Cursor defaultCursor;
    private final Cursor actionCursor;
    /**
     * Identity hash of the last requester: -1 when the last call had no source, 0 before any call.
     */
    private int lastCursorSetSource;

    public CursorService(GameContextService service) {
        this.service = service;
        waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        actionCursor = new Cursor(Cursor.HAND_CURSOR);

        // The empty type matches none of the names, so the first call of any setter always applies
        // its cursor.
        cursorType = "";
    }

    /**
     * Clear cursor set from sourceObj; only if set by the same source
     */
    public void clearIfSource(Object sourceObj) {
        if (sourceObj == null) {
            return;
        }
        // setAsNormal is called without a source, which sets the recorded source to -1, so
        // repeated clears from this object do nothing more.
        if (lastCursorSetSource == System.identityHashCode(sourceObj)) {
            setAsNormal();
        }
    }

    /**
     * The no-argument setters pass null, which sets the recorded source to -1.
     */
    public void setAsAttackNotInRange() {
        setAsAttackNotInRange(null);
    }

    public void setAsDialog() {
        setAsDialog(null);
    }

    public void setAsAttack() {
        setAsAttack(null);
    }
    public void setAsAction() {
        setAsAction(null);
    }

    public void setAsWait() {
        setAsWait(null);
    }

    public void setAsNormal() {
        setAsNormal(null);
    }

    public void setAsAttackNotInRange(Object sourceObj) {
        // The source is recorded even when the type is unchanged, so the newest caller becomes the
        // owner.
        setSource(sourceObj);
        if (cursorType.equals("attack_not_in_range")) {
            return;
        }
        setCursor("cursor3", new Point(0, 0));
        cursorType = "attack_not_in_range";
    }

    public void setAsDialog(Object sourceObj) {
        setSource(sourceObj);
        if (cursorType.equals("dialog")) {
            return;
        }
        // The Point is the cursor's click spot within the image; here it is 15,20 pixels in from
        // the top-left corner.
        setCursor("cursor5", new Point(15, 20));
        cursorType = "dialog";
    }

    public void setAsAttack(Object sourceObj) {
        setSource(sourceObj);
        if (cursorType.equals("attack")) {
            return;
        }
        setCursor("cursor4", new Point(0, 0));
        cursorType = "attack";
    }

    public void setAsAction(Object sourceObj) {
        setSource(sourceObj);
        if (cursorType.equals("action")) {
            return;
        }
        // Built-in cursors are created once in the constructor and reused.
        Main main = service.gameStateManager;
        main.setCursor(actionCursor);
        cursorType = "action";
    }

    public void setAsWait(Object sourceObj) {
        setSource(sourceObj);
        if (cursorType.equals("wait")) {
            return;
        }
        Main main = service.gameStateManager;
        main.setCursor(waitCursor);
        cursorType = "wait";
    }

    public void setAsNormal(Object sourceObj) {
        setSource(sourceObj);
        if (cursorType.equals("normal")) {
            return;
        }
        Main main = service.gameStateManager;
        main.setCursor(defaultCursor);
        cursorType = "normal";
    }

    /**
     * A new custom cursor is built on every call; the type checks in the callers skip this when
     * the type is unchanged.
     */
    private void setCursor(String alias, Point pos) {
        Main main = service.gameStateManager;
        BufferedImage cursorImg = ImageBank.instance.getImage(alias);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Cursor cursor = toolkit.createCustomCursor(cursorImg, pos, "");
        main.setCursor(cursor);
    }

    private void setSource(Object sourceObj) {
        if (sourceObj == null) {
            lastCursorSetSource = -1;
        } else {
            lastCursorSetSource = System.identityHashCode(sourceObj);
        }
    }
}
