/*
 * Decorates a 12 by 12 parlor. Two stacked tables sit just west of centre, with random stools and
 * benches around them, torches in the two top corners and rough walls drawn along all four sides.
 * The stools, benches and torches are placed through GremlinUtilities helpers that take a window
 * size and a percent chance. The walls are drawn by hand here, not by an inset.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinParlor extends RoomDecorator {
   private static final long serialVersionUID = -8351238107119550669L;

   public GremlinParlor() {
      super("gremlin_parlor");
   }

   @Override
   public MapSize getPreferredSize() {
      return new MapSize(12, 12);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

      // add table
      int tableX = (room.size.width / 2) - 1;
      int northTableY = 5;
      // Rooms at least 12 tall keep the tables at rows 5 and 6. Shorter rooms move them toward
      // half the usable height, so they stay inside the room.
      if (room.size.height < 12) {
         northTableY = Utils.half(room.size.height - 1);
      }
      PlacementRequest.placeFeature("gremlin_table")
            .atLocation(tableX, northTableY)
            .applyTo(map.tileReservation, room);
      PlacementRequest.placeFeature("gremlin_table")
            .atLocation(tableX, northTableY + 1)
            .applyTo(map.tileReservation, room);

      // Stools on each side of the tables, 2 columns off, each with a 66 percent chance inside a 2
      // by 2 window.
      GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, tableX - 2, northTableY, 2, 2, 66);
      GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, tableX + 2, northTableY, 2, 2, 66);
      // Seating goes two rows above and two rows below the first table's row, e.g. rows 3 and 7
      // when that row is 5.
      placeSeating(map, room, tableX - 1, northTableY - 2);
      placeSeating(map, room, tableX - 1, northTableY + 2);

      // torches
      GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", 0, 0, 2, 1);
      int width = room.size.width;
      GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", width - 2, 0, 2, 1);

      // walls
      int height = room.size.height;
      int y2 = room.mapArea().y2();
      // The top wall starts at column 2 and spans width - 4, which leaves the top corners to the
      // torches placed above. The side walls start at row 2 and span height - 3.
      GremlinUtilities.placeRoughWall(map, room, 2, 0, width - 4, GremlinUtilities.Direction.Horizontal);
      GremlinUtilities.placeRoughWall(map, room, width - 1, 2, height - 3, GremlinUtilities.Direction.Vertical);
      // This fills one tile diagonally inside the room's bottom-right corner, next to where the
      // east and bottom walls end.
      map.setWall(room.mapArea().x2() - 1, y2 - 1, 1, 1);
      GremlinUtilities.placeRoughWall(map, room, 1, height - 1, width - 2, GremlinUtilities.Direction.Horizontal);
      GremlinUtilities.placeRoughWall(map, room, 0, 2, height - 3, GremlinUtilities.Direction.Vertical);
      map.setWall(room.mapArea().x1(), y2 - 1, 1, 1);
   }

   /**
    * Half the time (a d6 of 1 to 3) this tries two stools side by side. Otherwise it tries one
    * bench in a 3 by 2 window, and every try has a 66 percent chance.
    */
   private void placeSeating(MapGenContext map, MapRoom room, int topLeftX, int topLeftY) {
      int d6 = Utils.randInt(1, 6);
      if (d6 <= 3) {
         GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, topLeftX, topLeftY, 2, 2, 66);
         GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, topLeftX + 2, topLeftY, 2, 2, 66);
      } else {
         GremlinUtilities.chanceToPlaceFeatureAtInexactLocation(map, room, "gremlin_bench", topLeftX, topLeftY, 3, 2, 66);
      }
   }
}
