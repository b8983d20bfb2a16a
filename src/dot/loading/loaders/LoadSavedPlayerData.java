/*
 * Asks the save-game service to load only the player part of the save described by the metadata.
 * Nothing is returned or stored by this class.
 */
package dot.loading.loaders;

import dot.loading.Loadable;
import dot.saving.SavedGameFileMetaData;

public class LoadSavedPlayerData implements Loadable {

    private final SavedGameFileMetaData savedGameFileMetaData;

    public LoadSavedPlayerData(SavedGameFileMetaData savedGameFileMetaData) {
        this.savedGameFileMetaData = savedGameFileMetaData;
    }

    public String getDescription() {
        return "Loading Save Player Data";
    }

    /**
     * Always reports 0.
     */
    public int percentageComplete() {
        return 0;
    }

    @Override
    public void start(LoadingContext context) {
        var service = context.service;
        var saveGameService = service.saveGameService;
        saveGameService.loadSavedGamePlayerOnly(this.savedGameFileMetaData);
    }

}
