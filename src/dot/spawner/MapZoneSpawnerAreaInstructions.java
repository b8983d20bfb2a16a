package dot.spawner;

import dot.data.monsters.Monster;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MapZoneSpawnerAreaInstructions {
  /**
   * The starting area. It grows by one tile per failed search, at most 8 times across all
   * monsters.
   */
  public MapArea spawnArea;
  public ArrayList<Monster> monsterTypes;
  public boolean outsideOnly;
  public String eventReference;
  public boolean removeOnLeave;
  /**
   * If null, the monsters face the map center.
   */
  public MapPosition facingDirection;
  public int overworldEntityId;
  public MapArea wanderArea; // if the spawned monster has a wander behavior, this sets their wander area
}
