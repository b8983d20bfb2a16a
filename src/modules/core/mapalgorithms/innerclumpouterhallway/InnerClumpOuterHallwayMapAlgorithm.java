/*
 * Generates a level with a clump of inner rooms in the middle, a cleared walkway ring around it,
 * and outer rooms spread beyond and joined by hallways. generate runs in a fixed order: fill the
 * area with wall, build both room lists, clump the inner rooms, carve padded inner space and
 * walkway, lay walls around the clump, drill a few doors outward, place and connect outer rooms,
 * then register rooms, hallways and doors on the MapGenContext. getInnerRooms and getOuterRooms
 * read the public fields, which the factory sets before generate is called.
 */
package modules.core.mapalgorithms.innerclumpouterhallway;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.placers.ClumpRoomPlacer;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class InnerClumpOuterHallwayMapAlgorithm implements MapAlgorithm {
  /**
   * Upper bound only; if there are fewer inner rooms than this, one door is drilled per inner
   * room.
   */
  public int doorsToDrill = 3;
  public int doorSize = 2;
  /**
   * Walkway pieces are the padded rooms grown by this much, so with the defaults they reach 1 + 7
   * = 8 beyond each original room, while the wall copies reach 1 + 2 = 3.
   */
  public int outerWalkWaySize = 7;
  public int innerAreaWallSize = 2;
  public int innerRoomPadding = 1;
  /**
   * getInnerRooms tops the inner list up with undecorated rooms until it holds at least this many.
   */
  public int minimumInnerRooms = 12;
  public RoomSelection innerRoomSelection;
  public RoomSelection outerRoomSelection;
  public boolean addStairs = true;
  /**
   * When true, the connection doors are registered as empty doors instead of real doors.
   */
  public boolean noDoors;


  @Override
  public void generate(MapGenContext map, MapArea area) {
    // Everything starts as wall, so every later step carves space out or puts walls back.
    MapGenUtil.markAsWall(map, area);

    ArrayList<MapRoom> innerRoomWithWall = new ArrayList<>();
    ArrayList<MapRoom> outerWalkwaySpace = new ArrayList<>();

    ArrayList<MapRoom> innerRooms = getInnerRooms(map);
    ArrayList<MapRoom> outerRooms = getOuterRooms(map);

    ClumpRoomPlacer clumpRoomPlacer = new ClumpRoomPlacer();
    // place the rooms so that they are clumped together
    clumpRoomPlacer.place(map, area, innerRooms);

    MapArea bounding = MapUtil.getBoundingBox(innerRooms);
    // Pulls the placed rooms toward the center of their own bounding box to tighten the clump.
    MapUtil.pullRooms(bounding, bounding.getCenter(), innerRooms);

    // expand our inner rooms, to check which rooms we can drill through
    ArrayList<MapRoom> innerRoomWithPadding = new ArrayList<>();
    // Works on copies, so innerRooms keeps its placed size for the drill choices, the inside
    // bounding box and registration.
    for (MapRoom room : innerRooms) {
      MapRoom paddedRoom = room.copy();
      paddedRoom.expandMe(innerRoomPadding);
      innerRoomWithPadding.add(paddedRoom);

      MapRoom roomWall = paddedRoom.copy();
      roomWall.expandMe(innerAreaWallSize);
      innerRoomWithWall.add(roomWall);
    }
    // clear the inner area so we have space to work with
    MapGenUtil.clearRooms(map, innerRoomWithPadding);

    // create our outerwalkways ref
    for (MapRoom room : innerRoomWithPadding) {
      MapRoom outerWalkwayRoom = room.copy();
      outerWalkwayRoom.expandMe(outerWalkWaySize);
      outerWalkwaySpace.add(outerWalkwayRoom);
    }
    // The walkway pieces overlap the inner space as well, so at this point the whole region around
    // the clump is open.
    MapGenUtil.clearRooms(map, outerWalkwaySpace);

    // Walls come from the copies grown by innerAreaWallSize; clearing the padded rooms again right
    // after undoes anything setSurroundWalls wrote inside the padded space.
    MapGenUtil.setSurroundWalls(map, innerRoomWithWall);
    MapGenUtil.clearRooms(map, innerRoomWithPadding);

    // create the drill area
    MapArea walkwayDrillableSpace = MapUtil.getBoundingBox(outerWalkwaySpace);

    // then drill doors from the inside to the hallway
    // we pick up to doorsToDrill rooms to drill
    ArrayList<MapRoom> drillOptions = new ArrayList<>(innerRooms);
    for (int x = 0; x < doorsToDrill; x++) {
      // Picks without replacement from a copy, so each inner room gets at most one door; the null
      // check ends the loop early when the list runs out, e.g. 2 inner rooms give 2 doors.
      MapRoom selected = Utils.randomItemAndRemove(drillOptions);
      if (selected == null) {
        break;
      }
      Vector2D center = selected.getCenter();
      // Each door starts at the selected room's center, which sits inside the cleared inner space.
      MapGenUtil.drillDoor(map, new MapPosition(center), doorSize, walkwayDrillableSpace);
    }

    // The inside box is taken from the unpadded inner rooms and passed with the walkway pieces;
    // only the outer rooms are carved afterward.
    MapArea insideArea = MapUtil.getBoundingBox(innerRooms);
    MapUtil.placeAndSpreadRooms(insideArea, outerRooms, outerWalkwaySpace);
    MapGenUtil.clearRooms(map, outerRooms);

    ArrayList<MapRoom> connectionRooms = new ArrayList<>();
    connectionRooms.addAll(outerRooms);
    connectionRooms.addAll(outerWalkwaySpace);

    // first connect the outer walkway space
    RoomConnectionFinderUtil.connect(connectionRooms, new StandardRoomConnectorBuilder(4), 1.0);

    // then connect the outer rooms together
    // connect the rooms to see which rooms we can drill (tree add)
    StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);
    // A separate builder connects only the outer rooms; its doors, hallways and emptyDoors are the
    // ones carved and registered below.
    connectionBuilder.connectRooms(outerRooms);
    ArrayList<MapPosition> doors = connectionBuilder.doors;
    ArrayList<MapRoom> hallways = connectionBuilder.hallways;

    // Iterates a copy because removing from hallways while looping over it would throw
    // ConcurrentModificationException.
    ArrayList<MapRoom> hallwaysClone = new ArrayList<>(hallways);
    for (MapRoom hallway : hallwaysClone) {
      if (MapUtil.intersects(innerRooms, hallway)) {
        hallways.remove(hallway); // we don't want any connections that go inside the inner area
      }
    }

    // Doors are cleared before the remaining hallways are carved, and empty doors last.
    MapGenUtil.clearDoors(map, doors);
    MapGenUtil.clearRooms(map, hallways);
    MapGenUtil.clearDoors(map, connectionBuilder.emptyDoors);

    ArrayList<MapRoom> allRooms = new ArrayList<>();
    allRooms.addAll(innerRooms);
    allRooms.addAll(outerRooms);

    map.rooms.addAll(allRooms);
    map.hallways.addAll(hallways);
    // The walkway pieces are registered as hallways, not rooms, so only inner and outer rooms
    // appear in map.rooms.
    map.hallways.addAll(outerWalkwaySpace);
    // everything is in place we can now create our doors
    if (noDoors) {
      map.addEmptyDoors(doors);
    } else {
      map.addDoors(doors);
    }

    // Empty doors from the builder are always registered as empty, whatever noDoors says.
    map.addEmptyDoors(connectionBuilder.emptyDoors);
  }

  /**
   * Outer rooms come from the selection drop, plus a stairs room when required and missing, plus
   * every requested quest room at priority 10; each gets spreadBuffer 2.
   */
  private ArrayList<MapRoom> getOuterRooms(MapGenContext map) {
    ArrayList<MapRoom> rooms = new ArrayList<>();
    ArrayList<RoomDecoratorReference> decorators = new ArrayList<>();

    RoomSelection roomSelection = outerRoomSelection;
    if (roomSelection != null) {
      ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
      decorators.addAll(roomSelectionRooms);
    }

    // if upstairs is required we must make sure it has an upstairs
    if (map.requiresUpstairs) {
      // Only the selection's decorators are checked, and a stairs room is added only if addStairs
      // is true; with addStairs false a required stairs room can be absent.
      boolean hasStairs = decorators.stream().anyMatch(x -> x.roomDecorator.hasMainUpStairs);
      if (!hasStairs && addStairs) {
        decorators.add(new RoomDecoratorReference(new StairsUp_Room()));
      }
    }
    // if down stairs is required we must make sure it has an down stairs
    if (map.requiresDownStairs) {
      boolean hasStairs = decorators.stream().anyMatch(x -> x.roomDecorator.hasMainDownStairs);
      if (!hasStairs && addStairs) {
        decorators.add(new RoomDecoratorReference(new StairsDown_Room()));
      }
    }

    for (RoomDecoratorReference decoratorRef : decorators) {
      MapRoom room = new MapRoom();
      RoomDecorator decorator = decoratorRef.roomDecorator;

      room.setDecoratorWithParams(decoratorRef);
      // Without a preferred size the room keeps the size it had after construction.
      if (decorator.hasPreferredSize()) {
        room.size = decorator.getPreferredSize();
      }
      room.spreadBuffer = 2;

      rooms.add(room);
    }

    // Quest rooms are added after the stairs checks, so they never count toward them.
    for (RoomDecorator decorator : map.requestedQuestRooms) {
      MapRoom room = new MapRoom();
      room.setDecorator(decorator);
      room.priority = 10;

      if (decorator.hasPreferredSize()) {
        room.size = decorator.getPreferredSize();
      }

      room.spreadBuffer = 2;

      rooms.add(room);
    }

    return rooms;
  }

  /**
   * Inner rooms are the selection drop topped up with undecorated filler rooms; no stairs or quest
   * rooms are added here.
   */
  private ArrayList<MapRoom> getInnerRooms(MapGenContext map) {
    ArrayList<MapRoom> rooms = new ArrayList<>();
    ArrayList<RoomDecoratorReference> decorators = new ArrayList<>();

    RoomSelection roomSelection = innerRoomSelection;
    if (roomSelection != null) {
      ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
      decorators.addAll(roomSelectionRooms);
    }

    for (RoomDecoratorReference decoratorRef : decorators) {
      MapRoom room = new MapRoom();
      room.setDecoratorWithParams(decoratorRef);
      rooms.add(room);
    }

    int minimumRooms = minimumInnerRooms;
    // With 5 rooms from the selection and the default 12, 7 filler rooms are added; with 15, max
    // clamps the count to 0.
    int remaining = Math.max(0, minimumRooms - rooms.size());
    for (int x = 0; x < remaining; x++) {
      MapRoom mapRoom = new MapRoom();
      rooms.add(mapRoom);
    }

    for (MapRoom room : rooms) {
      // Size is reset so that only a preferred size or the random size below applies; spreadBuffer
      // 0 differs from the 2 used for outer rooms.
      room.size = null;
      room.spreadBuffer = 0;

      RoomDecorator decorator = room.getDecorator();
      if (decorator != null && decorator.hasPreferredSize()) {
        room.size = decorator.getPreferredSize();
      }

      if (room.size == null) {
        // Rooms without a preferred size get random width and height from Utils.randInt(3, 8).
        room.size = new MapSize(Utils.randInt(3, 8), Utils.randInt(3, 8));
      }
    }

    return rooms;
  }
}
