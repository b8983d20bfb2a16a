/*
 * Lays out a tall lobby room: a top band with the down stairs and two matching flanking
 * decorations, a middle band whose two side strips get spike barriers, and a bottom band with the
 * up stairs. _apply first reserves the doorway and insets the walls, then places each feature
 * against the map's tile reservation, and calls addDefenders last. addDefenders reads that same
 * reservation grid to find free tiles, so it has to run after every feature is placed. It may
 * place no defenders at all.
 */
package modules.factions.gremlins.decorators;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class GremlinLobby extends RoomDecorator {
   private static final long serialVersionUID = -1566069225160933555L;

   public GremlinLobby() {
      super("gremlin_lobby");
   }

   @Override
   public MapSize getPreferredSize() {
      // use a bigger room
      int width = Utils.randInt(11, 13);
      int height = Utils.randInt(26, 28);
      return new MapSize(width, height);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      // reserve barrier space
      int topAreaHeight = 8;
      int bottomAreaHeight = 7;
      // The middle band is whatever height remains after the fixed top and bottom bands, e.g.
      // height 26 gives 26 - 8 - 7 = 11 rows, starting 8 rows down from the room's top.
      int centerAreaHeight = room.size.height - topAreaHeight - bottomAreaHeight;
      int centerBarrierSideWidth = 5;
      // The west strip is the left 5 columns of the middle band, and it bounds where the west
      // spike barriers may go.
      MapArea centerAreaWest = room.mapArea();
      centerAreaWest.size.height = centerAreaHeight;
      centerAreaWest.size.width = centerBarrierSideWidth;
      centerAreaWest.position.y += topAreaHeight;
      MapArea centerAreaEast = room.mapArea();
      centerAreaEast.size.height = centerAreaHeight;
      centerAreaEast.size.width = centerBarrierSideWidth;
      centerAreaEast.position.y += topAreaHeight;
      // The east strip is shifted so its right edge meets the room's right edge, e.g. width 12
      // moves it 12 - 5 = 7 columns, covering columns 7 to 11.
      centerAreaEast.position.x += room.size.width - centerBarrierSideWidth;
      MapArea southArea = room.mapArea();
      southArea.size.height = bottomAreaHeight;
      southArea.position.y += room.size.height - bottomAreaHeight;

      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      // This runs before the wall inset and every placement, so no later request can take the
      // doorway tile.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

      MapGenUtil.insetWalls(map, room);

      // place stairs
      PlacementRequest.placeFeature("main_stairs_down")
            .atLocation(5, 3)
            .withPadding(0)
            .applyTo(map.tileReservation, room);
      // The up stairs sit 6 rows from the bottom, e.g. y = 20 when the height is 26, which is
      // inside the 7-row bottom band starting at row 19.
      PlacementRequest.placeFeature("main_stairs_up")
            .atLocation(5, room.size.height - 6)
            .withPadding(0)
            .applyTo(map.tileReservation, room);

      // One random choice is used for both entry spots, so the pair always matches. Columns 2 and
      // width - 3 are equally far from the two side edges, e.g. 2 and 9 when the width is 12.
      String entryArt = Utils.randomItem("gremlin_statue", "gremlin_torch");
      PlacementRequest.placeFeature(entryArt)
            .atLocation(2, 2)
            .withPadding(0)
            .applyTo(map.tileReservation, room);
      PlacementRequest.placeFeature(entryArt)
            .atLocation(room.size.width - 3, 2)
            .withPadding(0)
            .applyTo(map.tileReservation, room);

      // The east and south padding keep a one-tile gap after each barrier, so the 3 to 5 barriers
      // in the west strip don't merge into a solid wall.
      PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal")
            .withAreaRestriction(centerAreaWest)
            .withEastPadding(1)
            .withSouthPadding(1)
            .placeMany(3, 5)
            .applyTo(map.tileReservation, room);
      // This mirrors the west barriers, with the padding on the west side instead, so the gap
      // faces the room's centre.
      PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal")
            .withAreaRestriction(centerAreaEast)
            .withWestPadding(1)
            .withSouthPadding(1)
            .placeMany(3, 5)
            .applyTo(map.tileReservation, room);

      addDefenders(map, room);
   }

   /**
    * Puts a few gremlin defenders on random free tiles in rows 6 to 13 of the room. When
    * Utils.roll(0.15) succeeds, no defenders are placed at all.
    */
   private void addDefenders(MapGenContext map, MapRoom room) {
      if (Utils.roll(0.15)) {
         return;
      }
      ArrayList<MapPosition> viableSpots = new ArrayList<>();
      int roomX = (int) room.x1();
      int roomY = (int) room.y1();
      for (int x = 0; x < room.size.width; ++x) {
         // The reservation grid is indexed in map coordinates, but each spot is stored relative to
         // the room, which is the form PlacedMonster is given below.
         for (int y = 6; y < 14; ++y) {
            int mapX = roomX + x;
            int mapY = roomY + y;
            if (map.tileReservation[mapX][mapY] == ReserveTileType.None) {
               viableSpots.add(new MapPosition(x, y));
            }
         }
      }
      // The candidates are cut to at most 10 random spots, and defenders take them in list order.
      viableSpots = Utils.randomItems(viableSpots, 10);
      Monster flinger = MonsterBank.instance.get("gremlin_flinger");
      Monster grunt = MonsterBank.instance.get("gremlin_grunt");
      // Usually 2 or 3 defenders are placed, and a roll under 0.05 raises the count to 4.
      int toPlace = Utils.randInt(2, 3);
      double roll = Utils.randDouble();
      if (roll < 0.05) {
         toPlace = 4;
      }
      // each defender takes its own spot
      for (int x = 0; x < toPlace && x < viableSpots.size(); ++x) {
         // Each defender is a grunt when Utils.roll(0.6) succeeds, otherwise a flinger.
         Monster selected = Utils.roll(0.6) ? grunt : flinger;
         PlacedMonster placedMonster = new PlacedMonster(selected, room, viableSpots.get(x), false);
         room.monsters.add(placedMonster);
      }
   }
}
