package dalrovel.input;

/**
 * Each callback gets a MouseStatus whose first-down, clicked and dragged flags compare the current
 * refresh with the previous one.
 */
public interface MouseObserver {

    /***
     * Called when the mouse was dragged.
     */
    public boolean mouseDragged(MouseStatus status);

    /***
     * Called when the mouse was moved.
     */
    public boolean mouseMoved(MouseStatus status);

    /***
     * Called when the mouse was pressed.
     */
    public boolean mousePressed(MouseStatus status);

    /**
     * Called when the mouse was released.
     */
    public boolean mouseReleased(MouseStatus status);

    /***
     * Called when the mouse wheel was rotated.
     */
    public boolean mouseWheelMoved(MouseStatus status);

}
