/*
 * Reads the save file described by the metadata through the service's save-game service. The
 * returned player data is stored on the shared load context for later steps to use.
 */
package dot.loading.loaders;

import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.saving.LoadSavedGameContext;
import dot.saving.SavedGameFileMetaData;

public class LoadSavedGame implements Loadable {

    private final LoadSavedGameContext loadSavedGameContext;
    private final SavedGameFileMetaData savedGameFileMetaData;

    public LoadSavedGame(LoadSavedGameContext loadSavedGameContext, SavedGameFileMetaData savedGameFileMetaData) {
        this.loadSavedGameContext = loadSavedGameContext;
        this.savedGameFileMetaData = savedGameFileMetaData;
    }

    public String getDescription() {
        return JavaScanner.M("Loading Save File");
    }

    @Override
    public void start(LoadingContext context) {
        var service = context.service;
        var saveGameService = service.saveGameService;
        // Overwrites any player data already held by the context.
        loadSavedGameContext.savedGameFilePlayerData = saveGameService.loadSavedGame(this.savedGameFileMetaData);
    }

}
