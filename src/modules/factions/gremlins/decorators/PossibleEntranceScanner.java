/*
 * Records, once at construction, which tiles on each of the room's four edges are already
 * reserved. The query methods then test membership in those lists. Reservations made after
 * construction are not seen.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import java.util.ArrayList;

public class PossibleEntranceScanner {

  private ArrayList<Integer> north = new ArrayList<>();
  private ArrayList<Integer> east = new ArrayList<>();
  private ArrayList<Integer> south = new ArrayList<>();
  private ArrayList<Integer> west = new ArrayList<>();

  public PossibleEntranceScanner(MapGenContext map, MapRoom room) {
    int x1 = room.mapArea().x1();
    int y1 = room.mapArea().y1();
    int x2 = room.mapArea().x2();
    int y2 = room.mapArea().y2();

    // x2 and y2 are exclusive bounds, so the south and east edges are read at y2-1 and x2-1.
    for (int x = x1; x < x2; x++)
    {
      if (map.isReservedTileInArea(x, y1, 0))
        north.add(x);
      if (map.isReservedTileInArea(x, y2 - 1, 0))
        south.add(x);
    }

    for (int y = y1; y < y2; y++)
    {
      if (map.isReservedTileInArea(x1, y, 0))
        west.add(y);
      if (map.isReservedTileInArea(x2 - 1, y, 0))
        east.add(y);
    }
  }

  public boolean isPossibleNorthEntrance(int x) {
    return isPossibleEntrance(north, x);
  }

  public boolean isPossibleEastEntrance(int y) {
    return isPossibleEntrance(east, y);
  }

  public boolean isPossibleSouthEntrance(int x) {
    return isPossibleEntrance(south, x);
  }

  public boolean isPossibleWestEntrance(int y) {
    return isPossibleEntrance(west, y);
  }

  /**
   * A linear scan; the int coordinate unboxes each Integer, so values are compared, not
   * references.
   */
  private boolean isPossibleEntrance(ArrayList<Integer> direction, int coordinate) {
    for(Integer i : direction)
      if (coordinate == i)
        return true;
    return false;
  }
}
