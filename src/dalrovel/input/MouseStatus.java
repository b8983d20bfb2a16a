/*
 * Plain snapshot of mouse position, buttons, wheel and consumption flags for one refresh. It is
 * filled by MouseHandler.getInitialStatus and compared against the previous snapshot.
 */
package dalrovel.input;

public class MouseStatus {
    public int mouse_x;
    public int mouse_y;
    public boolean isMoved;
    public boolean isConsumed;
    public boolean isConsumedLastTurn;

    // Left button.
    public boolean left_isDragged;
    public boolean left_isClicked;
    public boolean left_isDown;
    public boolean left_isFirstDown;

    // Right button.
    public boolean right_isDown;
    public boolean right_isFirstDown;
    public boolean right_isClicked;

    public int wheel_rotation;
    public boolean isModified;
}
