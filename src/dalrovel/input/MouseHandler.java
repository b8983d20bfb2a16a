/*
 * Records raw AWT mouse events into position, button and wheel fields. getInitialStatus turns
 * these into one MouseStatus snapshot per refresh. Edges such as first press, click and drag are
 * found by comparing each snapshot with the one before it, so the method is meant to be called
 * once per refresh.
 */
package dalrovel.input;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class MouseHandler extends MouseAdapter {

    /**
     * Current position of the mouse.
     */
    public int mouseX = -1;
    /**
     * Both coordinates stay at -1 until the first event that carries a position.
     */
    public int mouseY = -1;

    /**
     * The total number of notches that the wheel was rotated since
     * last refresh.
     */
    public int wheel_rotation;

    /**
     * If the left mouse button is currently pressed.
     */
    public boolean mousePressed = false;

    /**
     * If the right mouse button is currently pressed.
     */
    public boolean mouseRightPressed = false;

    /**
     * The snapshot from the previous call, used to detect changes. It is null before the first
     * call, so that call sets no edge flags.
     */
    private MouseStatus lastStatus;

    /**
     * Returns the mouse status of the current refresh, compared with the
     * status of the previous refresh, and resets the wheel rotation.
     */
    public MouseStatus getInitialStatus() {
        MouseStatus mouseStatus = new MouseStatus();
        mouseStatus.mouse_x = mouseX;
        mouseStatus.mouse_y = mouseY;
        mouseStatus.isConsumed = false;
        mouseStatus.isMoved = false;
        mouseStatus.left_isDown = mousePressed;
        mouseStatus.left_isDragged = false;
        mouseStatus.left_isFirstDown = false;
        mouseStatus.left_isClicked = false;
        mouseStatus.right_isDown = mouseRightPressed;
        mouseStatus.right_isFirstDown = false;
        mouseStatus.right_isClicked = false;

        // The accumulated rotation is handed over and then reset to zero, so each notch appears in
        // only one snapshot.
        mouseStatus.wheel_rotation = wheel_rotation;
        mouseStatus.isConsumedLastTurn = false;

        wheel_rotation = 0;

        if (lastStatus != null) {
            // isModified is copied unchanged from the previous snapshot.
            mouseStatus.isModified = lastStatus.isModified;

            if (mouseStatus.mouse_x != lastStatus.mouse_x || mouseStatus.mouse_y != lastStatus.mouse_y) {
                mouseStatus.isMoved = true;
                if (mouseStatus.left_isDown) {
                    mouseStatus.left_isDragged = true;
                }
            }

            // If a press and its release both happen between two refreshes, left_isDown is false
            // in both snapshots, so no first-down or click is reported for that press.
            if (mouseStatus.left_isDown && !lastStatus.left_isDown) {
                mouseStatus.left_isFirstDown = true;
            }

            if (mouseStatus.right_isDown && !lastStatus.right_isDown) {
                mouseStatus.right_isFirstDown = true;
            }

            // A click is reported on the refresh where the button is up after being down in the
            // previous snapshot. For example, down, down, up sets left_isClicked only on the third
            // refresh.
            if (!mouseStatus.left_isDown && lastStatus.left_isDown) {
                mouseStatus.left_isClicked = true;
            }

            if (!mouseStatus.right_isDown && lastStatus.right_isDown) {
                mouseStatus.right_isClicked = true;
            }

            // lastStatus is the same object returned to callers, so any isConsumed mark they set
            // on it shows up here one refresh later.
            mouseStatus.isConsumedLastTurn = lastStatus.isConsumed;
        }
        lastStatus = mouseStatus;
        return mouseStatus;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseX = e.getX();
        mouseY = e.getY();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        mouseX = e.getX();
        mouseY = e.getY();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        mouseX = e.getX();
        mouseY = e.getY();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // BUTTON1 is the left button and BUTTON3 the right one. Other buttons only update the
        // position.
        if (e.getButton() == MouseEvent.BUTTON1) {
            mousePressed = true;
        }
        if (e.getButton() == MouseEvent.BUTTON3) {
            mouseRightPressed = true;
        }
        mouseX = e.getX();
        mouseY = e.getY();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            mousePressed = false;
        }
        if (e.getButton() == MouseEvent.BUTTON3) {
            mouseRightPressed = false;
        }
        mouseX = e.getX();
        mouseY = e.getY();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Rotations add up with their sign until the next snapshot. For example, -1 and -1 give
        // -2.
        wheel_rotation += e.getWheelRotation();
    }

}
