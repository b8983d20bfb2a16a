/*
 * Entry point for saving and loading on the shared GameContextService. Every load builds a fresh
 * DotGameLoader, and every save a fresh DotGameSaver. Saving is refused unless the player is in
 * the Waiting state; otherwise it shows a wait cursor, reports the result through notifications,
 * logs failures and then refreshes the mouse state. Quick load locates the quick-save folder
 * derived from the current save data and player name and hands its metadata to the game-state
 * service.
 */
package dot.saving;

import dot.GameContextService;
import dot.Logger;
import dot.controls.MouseStatusService;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.gamestate.GameStateService;
import dot.gui.CursorService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.saving.files.SavedGameFile;
import dot.saving.files.SavedGameFilePlayerData;

import dalrovel.FileUtils;

import java.io.File;

public class SaveGameService {


    private final GameContextService service;

    public SaveGameService(GameContextService service) {
        this.service = service;
    }

    /**
     * No loader state survives between calls, because each call constructs its own DotGameLoader.
     */
    public MapZone loadZone(int zoneId) {
        DotGameLoader loader = new DotGameLoader(service);
        return loader.loadZone(zoneId);
    }

    public SavedGameFilePlayerData loadSavedGame(SavedGameFileMetaData savedGameFileMetaData) {
        DotGameLoader loader = new DotGameLoader(service);
        return loader.loadSavedGame(savedGameFileMetaData);
    }

    public SavedGameFilePlayerData loadSavedGamePlayerOnly(SavedGameFileMetaData savedGameFileMetaData) {
        DotGameLoader loader = new DotGameLoader(service);
        return loader.loadSavedGamePlayerOnly(savedGameFileMetaData);
    }

    /**
     * saveGameType is passed on to DotGameSaver.saveGame as is: quickSave passes 2 and
     * standardSave passes 0.
     */
    private void save(byte saveGameType) {
        CursorService cursorService = service.cursorService;
        MouseStatusService mouseStatusService = service.mouseStatusService;
        NotificationService notificationService = service.notificationService;
        PlayerStateService playerStateService = service.playerStateService;

        if (!playerStateService.inState(PlayerState.Waiting)) {
            // Only save on your turn
            notificationService.notify(GameContextService.L("Game can only be saved on your turn"));
            return;
        }

        cursorService.setAsWait();

        try {
            DotGameSaver dotGameSaver = new DotGameSaver(service);
            dotGameSaver.saveGame(saveGameType);

            notificationService.notify(GameContextService.L("Game Saved"));
        }
        catch (Exception ex) {
            notificationService.addMessage(GameContextService.L("Error occurred saving game - check error log for details."),
                    NotificationType.Exception);

            Logger.logSpecial("Exception " + ex.getMessage(), "saves", GameSettings.logSaves);
            Logger.exception(ex);
        }

        // Runs after both a successful save and a caught exception, but not after the early return
        // when it is not the player's turn.
        mouseStatusService.frameUpdate(true);
    }

    public void quickSave() {
        this.save((byte) 2);
    }

    public void standardSave() {
        this.save((byte) 0);
    }

    public void quickLoad() {
        GameStateService gameStateService = service.gameStateService;
        NotificationService notificationService = service.notificationService;

        String playerName = service.playerName;
        SavedGameFile saveData = service.saveData;

        // getQuickSaveDirectory fills in saveData's static directory, and with it saveName and
        // initialCreationDate, when missing, so a quick load can change the current save data.
        String directory = SaveGameFileUtil.getQuickSaveDirectory(saveData, playerName);
        directory = FileUtils.getAdjustedFilePathWithOSFix(directory);
        File quickSaveDirectory = new File(directory);
        if (!quickSaveDirectory.exists()) {
            notificationService.notify("No quick save found"); // TODO needs localizing;
            return;
        }

        // Returns null when the folder has no file ending in "dotsave" or reading it fails. The
        // call reads and deserializes the whole save file from disk.
        SavedGameFileMetaData fileMetaData = SaveGameFileUtil.getSaveFileMetaData(quickSaveDirectory);
        if (fileMetaData == null) {
            notificationService.notify("No quick save found"); // TODO needs localizing;
            return;
        }

        // The actual loading is left to the game-state service, which receives only the metadata.
        gameStateService.loadSavedGame(fileMetaData);
    }

}
