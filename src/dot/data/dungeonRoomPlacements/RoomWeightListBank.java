package dot.data.dungeonRoomPlacements;

import dot.GameContextService;
import dot.Logger;

import java.util.HashMap;

public class RoomWeightListBank {
    /**
     * Singleton instance to the bank. Load data into this during the constructor of the service module.
     */
    public static RoomWeightListBank instance = new RoomWeightListBank();
    /**
     * RoomWeightList data.
     */
    public HashMap<String, RoomWeightList> roomWeights = new HashMap<>();

    private RoomWeightListBank() {
    }

    /**
     * Get a room weight list based on the given key.
     *
     * @param key Key of the room weight list.
     * @return RoomWeightList for the given key.
     */
    public RoomWeightList get(String key) {
        // A missing key throws a RuntimeException rather than returning null.
        RoomWeightList floorLayout = this.roomWeights.get(key);
        if (floorLayout == null) {
            throw new RuntimeException("Unrecognized room weights " + key);
        }
        return floorLayout;
    }

    /**
     * Add a room weight list to the bank.
     *
     * @param key            The key of the room weight list.
     * @param roomWeightList The room weight list to add.
     */
    public RoomWeightList put(String key, RoomWeightList roomWeightList) {

        GameContextService service = GameContextService.serviceLocator;
        if (key == null)
        {
            // This only warns; the put still goes ahead, and HashMap accepts a null key.
            Logger.warning("Key for the room weight list " + roomWeightList + " is null.");
        }
        // A second put with the same key replaces the earlier list. The replaced one is only used
        // in the warning.
        RoomWeightList existing = this.roomWeights.put(key, roomWeightList);
        if (existing != null && existing != roomWeightList)
        {
            // The duplicate warning appears only before any game has been started or loaded.
            if (service.newGameCount + service.loadGameCount <= 0)
            {
                Logger.warning("Room weight list '" + key + "' exists: " + existing + " / " + roomWeightList);
            }
        }

        return this.roomWeights.put(key, roomWeightList);

    }
}
