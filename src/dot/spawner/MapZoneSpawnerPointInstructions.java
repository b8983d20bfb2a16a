package dot.spawner;

import dot.data.monsters.Monster;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MapZoneSpawnerPointInstructions {
  public MapPosition spawnCenter; // default is player's position

  public ArrayList<Monster> monsterTypes;
  /**
   * Tiles at or within this distance are rejected. The value is lowered below maxDistance if
   * needed.
   */
  public int minDistance = 2;
  /**
   * The starting search radius. It grows by up to 10 when no tile is found.
   */
  public int maxDistance = 6;
  public boolean outsideOnly;
  public String eventReference;
  public boolean removeOnLeave;
  public int overworldEntityId;
  public MapArea wanderArea; // if the spawned monster has a wander behavior, this sets their wander area
}
