package dalrovel.gui;

/**
 * GuiManager.resize and refreshEverything call this on top-level items.
 */
public interface ScreenSizeDependent {
    /**
     * Method for redrawing a component after the screen size changes.
     */
    void resize();
}
