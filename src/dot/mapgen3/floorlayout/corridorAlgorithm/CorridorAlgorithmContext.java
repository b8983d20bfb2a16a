package dot.mapgen3.floorlayout.corridorAlgorithm;

import dot.data.dungeonRoomPlacements.CorridorAlgorithmInstructions;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Shared state passed through the steps. Every algorithm field stays null until the step that sets
 * it has run.
 */
public class CorridorAlgorithmContext {
    public MapGenContext map;
    public MapArea area;
    public CorridorAlgorithmInstructions instructions;

    //algorithm stuff
    public MapRoom startRoom;
    public MapRoom endRoom;

    /**
     * After CreateMainCorridorNodes this list also holds the corridor node objects.
     */
    public ArrayList<MapRoom> corridorHallways;

    public ArrayList<MapRoom> corridorNodes; //nodes that connect the side rooms and the corridor
    public ArrayList<MapPosition> corridorDoors; //the "good" doors are picked and placed at the end, the remaining doors are "bad" doors
    public ArrayList<MapRoom> sideRooms;
    public ArrayList<MapPosition> sideRoomDoors;
    public ArrayList<MapRoom> sideRoomHallways;
    public ArrayList<MapPosition> goodDoors; //a selection of doors picked from the corridor and side room doors
    /**
     * Empty doors are always cleared but never added to the map's doors.
     */
    public ArrayList<MapPosition> corridorEmptyDoors;
    public ArrayList<MapPosition> sideRoomEmptyDoors;
}
