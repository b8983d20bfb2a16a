/*
 * Describes one room decorator with its params, occurrence bounds, weight (default 1.0), priority
 * (default 1), minimum width and height (default -1) and a separate calculatedWeight field.
 */
package dot.data.dungeonRoomPlacements;

import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;

public class RoomWeight {

    public RoomDecorator decorator;
    public Params params;
    public int minimumOccurrences;
    public int maximumOccurrences;

    public double weight = 1.0;
    public int priority = 1;

    /**
     * How much to avoid other rooms of this type
     */
    public double avoidance;

    public int minimumWidth = -1;
    public int minimumHeight = -1;

    public double calculatedWeight;

}
