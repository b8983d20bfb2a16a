/*
 * Event holding a window's new width and height, both fixed when it is built.
 */
package dot.interaction.refactored;

public class WindowResizedExecuteEvent {

    public final int width;
    public final int height;

    public WindowResizedExecuteEvent( int width, int height ) {
        this.width = width;
        this.height = height;
    }

}
