package dot.data.dungeonRoomPlacements;

import dot.GameContextService;
import dot.Logger;

import java.util.HashMap;

public class RoomPackageBank {
    /**
     * Singleton instance to the bank. Load data into this during the constructor of the service module.
     */
    public static RoomPackageBank instance = new RoomPackageBank();
    /**
     * Room package data.
     */
    public HashMap<String, RoomPackage> roomPackages = new HashMap<>();

    private RoomPackageBank() {
    }

    /**
     * Get a room package based on the given key.
     *
     * @param key Key of the room package.
     * @return Room package for the given key.
     */
    public RoomPackage get(String key) {
        // A missing key throws a RuntimeException rather than returning null.
        RoomPackage floorLayout = this.roomPackages.get(key);
        if (floorLayout == null) {
            throw new RuntimeException("Unrecognized room package " + key);
        }
        return floorLayout;
    }

    /**
     * Add a room package to the bank.
     *
     * @param key         The key of the room package.
     * @param roomPackage The room package to add.
     */
    public RoomPackage put(String key, RoomPackage roomPackage) {

        GameContextService service = GameContextService.serviceLocator;
        if (key == null)
        {
            // This only warns; the put still goes ahead, and HashMap accepts a null key.
            Logger.warning("Key for the room package " + roomPackage + " is null.");
        }
        // A second put with the same key replaces the earlier package. The replaced one is only
        // used in the warning.
        RoomPackage existing = this.roomPackages.put(key, roomPackage);
        if (existing != null && existing != roomPackage)
        {
            // The duplicate warning appears only before any game has been started or loaded.
            if (service.newGameCount + service.loadGameCount <= 0)
            {
                Logger.warning("Room package '" + key + "' exists: " + existing + " / " + roomPackage);
            }
        }

        // Returns the argument, not the replaced package.
        return roomPackage;

    }
}
