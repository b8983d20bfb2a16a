/*
 * Decorates a room of about 8 to 12 tiles per side as sleeping quarters. It reserves the doorway
 * and insets the walls first. It then requests 3 to 6 hay beds around the room's centre, with a
 * one-tile gap kept east and south of each bed.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinSleep extends RoomDecorator {
   private static final long serialVersionUID = 7456275726461912091L;

   public GremlinSleep() {
      super("gremlin_sleep");
   }

   @Override
   public MapSize getPreferredSize() {
      int width = Utils.randInt(8, 12);
      int height = Utils.randInt(8, 12);
      return new MapSize(width, height);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

      MapGenUtil.insetWalls(map, room);

      // Doing the door reservation and wall inset first keeps the beds off both, and the east and
      // south padding stops the beds from touching each other.
      PlacementRequest.placeFeature("gremlin_haybed")
            .atLocation(PlacementLocation.Center)
            .placeMany(3, 6)
            .withEastPadding(1)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
   }
}
