/*
 * Fills a room of about 8 to 10 tiles per side with 6 to 8 stinkhorn features. It first reserves
 * the doorway tile and insets the walls, and then places each stinkhorn with a separate mapgen4
 * request.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinMushroomFarm extends RoomDecorator {
   private static final long serialVersionUID = -2937949911790911427L;

   public GremlinMushroomFarm() {
      super("gremlin_mushroom_farm");
   }

   @Override
   public MapSize getPreferredSize() {
      int width = Utils.randInt(8, 10);
      int height = Utils.randInt(8, 10);
      return new MapSize(width, height);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
      MapGenUtil.insetWalls(map, room);

      // Each stinkhorn is its own request, kept to the room shrunk by one tile on every side. Each
      // one reserves its space before the next request runs, so a later stinkhorn can't land on an
      // earlier one.
      int toPlace = Utils.randInt(6, 8);
      for (int x = 0; x < toPlace; ++x) {
         PlacementRequest2.placeFeature("stinkhorn")
               .withAreaRestriction(room.mapArea().shrink(1))
               .applyTo(map)
               .reserveSpace(map.tileReservation);
      }
   }
}
