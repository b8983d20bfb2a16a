/*
 * Serializable holder of one layout, written to and read back from a file, plus the chosen center
 * room and any unreachable room the check found.
 */
package dot.mapgen3.demos.roomclumperconnector;

import dot.mapgen3.MapRoom;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomClumperConnectorDemoData implements Serializable
{
	private static final long serialVersionUID = -6591481481368805303L; 
	
	public ArrayList<MapRoom> rooms;
	public ArrayList<MapRoom> hallways;
	public MapRoom failRoom;
	public ArrayList<MapPosition> doors;
    public MapArea bounding;
    public MapRoom centerRoom;
}
