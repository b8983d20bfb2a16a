/*
 * Groups a cave's outer space, its inner cave room and its chosen connections.
 */
package dot.mapgen3.caves;

import dot.mapgen3.MapRoom;

import dalrovel.map.MapArea;

import java.util.ArrayList;

public class CaveArea
{
    public MapArea outerArea;
    public MapRoom caveRoom;
    public ArrayList<CaveConnection> connections=new ArrayList<>();
}
