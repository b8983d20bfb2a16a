package dalrovel.gui;

/**
 * GuiManager.refreshEverything prefers this over scaling, resize and redraw.
 */
public interface LocalizationDependent {
    /**
     * Method for updating the localized content of a component.
     */
    void relocalize();
}
