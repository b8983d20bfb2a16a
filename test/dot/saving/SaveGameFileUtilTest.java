/*
 * Checks that resetting the save directory leaves the game's initial creation date as it was.
 */
package dot.saving;

import dot.saving.files.SavedGameFile;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class SaveGameFileUtilTest {

    @Test
    void resettingTheSaveDirectoryKeepsTheGamesInitialCreationDate() {
        SavedGameFile saveData = new SavedGameFile();
        // A fixed instant makes the before and after values comparable with equals.
        Date created = new Date(1_000_000_000_000L);
        saveData.initialCreationDate = created;
        saveData.saveCreationDate = created;

        // Only the initial creation date is checked afterwards. The save creation date may change.
        SaveGameFileUtil.resetSaveDirectory(saveData, "Aria");

        assertEquals(created, saveData.initialCreationDate);
    }
}
