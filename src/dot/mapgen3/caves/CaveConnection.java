/*
 * Pairs a hallway area with the room it links a cave to.
 */
package dot.mapgen3.caves;

import dot.mapgen3.MapRoom;

import dalrovel.map.MapArea;

public class CaveConnection
{
    public MapArea connectingHallway;
    public MapRoom connectingRoom;
}
