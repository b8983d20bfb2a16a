package dot.data.dungeonRoomSelection;

import dot.GameContextService;
import dot.Logger;

import java.util.HashMap;

public class RoomSelectionBank {
    /**
     * Singleton instance to the bank. Load data into this during the constructor of the service module.
     */
    public static RoomSelectionBank instance = new RoomSelectionBank();
    /**
     * RoomSelection data.
     */
    public HashMap<String, RoomSelection> roomSelections = new HashMap<>();

    private RoomSelectionBank() {
    }

    /**
     * Get a room selection based on the given key.
     *
     * @param key Key of the room selection.
     * @return RoomSelection for the given key.
     */
    public RoomSelection get(String key) {
        // A missing key throws a RuntimeException rather than returning null.
        RoomSelection floorLayout = this.roomSelections.get(key);
        if (floorLayout == null) {
            throw new RuntimeException("Unrecognized room selection " + key);
        }
        return floorLayout;
    }

    /**
     * Add a room selection to the bank.
     *
     * @param key           The key of the room selection.
     * @param roomSelection The room selection to add.
     */
    public RoomSelection put(String key, RoomSelection roomSelection) {

        GameContextService service = GameContextService.serviceLocator;
        if (key == null)
        {
            // This only warns; the put still goes ahead, and HashMap accepts a null key.
            Logger.warning("Key for the room selection " + roomSelection + " is null.");
        }
        // A second put with the same key replaces the earlier selection. The replaced one is only
        // used in the warning.
        RoomSelection existing = this.roomSelections.put(key, roomSelection);
        if (existing != null && existing != roomSelection)
        {
            // The duplicate warning appears only before any game has been started or loaded.
            if (service.newGameCount + service.loadGameCount <= 0)
            {
                Logger.warning("Room selection '" + key + "' exists: " + existing + " / " + roomSelection);
            }
        }

        // Returns the argument, not the replaced selection.
        return roomSelection;

    }
}
