/*
 * Carries the junction rooms and hallways returned by GrandHallwayPlacer.execute.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;

import java.util.ArrayList;

public class GrandHallwayResults {
    public ArrayList<MapRoom> junctions;
    public ArrayList<MapRoom> hallways;
}
