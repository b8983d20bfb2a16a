/*
 * Generates a maze level: rooms are clumped, pulled together, shuffled and spread out from a 15 by
 * 15 center area. A coarse maze is then laid over their bounding box, and the rooms are carved
 * last so they open through the maze. getRooms builds the room list from the selection drop, a
 * stairs room when one is required and missing, and the requested quest rooms, then sets every
 * room's size and spread buffer.
 */
package modules.core.mapalgorithms.maze;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.placers.ClumpRoomPlacer;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;
import dot.mapgen3.tools.layouts.MazeGenerator;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class MazeMapAlgorithm implements MapAlgorithm {
  public RoomSelection roomSelection;
  public boolean addStairs = true;
  /**
   * Side length in tiles of each maze cell.
   */
  public int mazeScale = 2;
  public double extraConnections = 0.05;

  @Override
  public void generate(MapGenContext map, MapArea area) {
    MapGenUtil.markAsWall(map, area);

    ArrayList<MapRoom> rooms = getRooms(map);

    ClumpRoomPlacer clumpRoomPlacer = new ClumpRoomPlacer();
    clumpRoomPlacer.place(map, area, rooms);

    MapArea bounding = MapUtil.getBoundingBox(rooms);
    MapUtil.pullRooms(bounding, bounding.getCenter(), rooms);
    // Shuffling randomizes the order in which rooms are handed to placeAndSpreadRooms.
    Utils.shuffle(rooms);
    MapArea roomDropperArea = area.getCenterArea(15, 15);
    MapUtil.placeAndSpreadRooms(roomDropperArea, rooms);

    // The box is recomputed because spreading moved the rooms.
    bounding = MapUtil.getBoundingBox(rooms);

    int borderSize = 1;
    // Cells fit inside the box, minus one cell of border on each side; e.g. width 41 with scale 2
    // gives floor(20.5) = 20, then 20 - 2 = 18 cells.
    int relativeWidth = (int) Math.floor((double) bounding.size.width / mazeScale) - (borderSize * 2);
    int relativeHeight = (int) Math.floor((double) bounding.size.height / mazeScale) - (borderSize * 2);

    MazeGenerator mazeGenerator = new MazeGenerator();
    mazeGenerator.extraConnectionsPercentage = extraConnections;
    MazeGenerator.MazeResult result = mazeGenerator.generate(relativeWidth, relativeHeight);
    // Loops over the returned result's dimensions; cell (x, y) covers a mazeScale square starting
    // at the box origin plus borderSize, e.g. x = 3 at scale 2 starts 1 + 6 = 7 tiles in.
    for (int x = 0; x < result.width; x++) {
      for (int y = 0; y < result.height; y++) {
        int xCo = bounding.position.x + borderSize + (x * mazeScale);
        int yCo = bounding.position.y + borderSize + (y * mazeScale);
        if (result.isBlocked[x][y]) {
          map.setWall(xCo, yCo, mazeScale, mazeScale);
        } else {
          map.clearWalls(xCo, yCo, mazeScale, mazeScale);
        }
      }
    }

    // Carving the rooms after the maze overrides any maze walls inside them.
    MapGenUtil.clearRooms(map, rooms);
    map.rooms.addAll(rooms);
  }

  private ArrayList<MapRoom> getRooms(MapGenContext map) {
    ArrayList<MapRoom> rooms = new ArrayList<>();
    ArrayList<RoomDecoratorReference> decorators = new ArrayList<>();

    RoomSelection roomSelection = this.roomSelection;
    if (roomSelection != null) {
      ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
      decorators.addAll(roomSelectionRooms);
    }

    // if upstairs is required we must make sure it has an upstairs
    if (map.requiresUpstairs) {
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
      room.setDecoratorWithParams(decoratorRef);
      rooms.add(room);
    }

    // Quest rooms get priority 10 and are added after the stairs checks, so they never count
    // toward them.
    for (RoomDecorator roomDecorator : map.requestedQuestRooms) {
      MapRoom room = new MapRoom();
      room.setDecorator(roomDecorator);
      room.priority = 10;
      room.size = roomDecorator.getPreferredSizeOrDefault();
      rooms.add(room);
    }

    // Every room, quest rooms included, has its size reset here: its decorator's preferred size if
    // it has one, else 8 by 8, and spreadBuffer 4 for spreading.
    for (MapRoom room : rooms) {
      room.size = null;
      room.spreadBuffer = 4;

      RoomDecorator decorator = room.getDecorator();
      if (decorator != null && decorator.hasPreferredSize()) {
        room.size = decorator.getPreferredSize();
      }

      if (room.size == null) {
        room.size = new MapSize(8, 8);
      }
    }
    return rooms;
  }
}
