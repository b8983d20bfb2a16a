package dalrovel.gui;

/**
 * Provides info about the screen size
 */
public interface ScreenInfo {
    /**
     * Exposes current screen height and width as separate queries.
     */
    int getScreenHeight();
    int getScreenWidth();
}
