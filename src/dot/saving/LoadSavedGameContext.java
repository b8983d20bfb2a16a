/*
 * Mutable holder for the player data of a saved game during loading.
 */
package dot.saving;

import dot.saving.files.SavedGameFilePlayerData;

public class LoadSavedGameContext {

    public SavedGameFilePlayerData savedGameFilePlayerData;

}
