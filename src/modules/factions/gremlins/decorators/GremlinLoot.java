/*
 * Decorates a small fixed-size room as a loot room. It reserves the tile in front of the door,
 * insets the walls, and then puts one lootable junk pile at the room's centre with one tile of
 * padding.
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

public class GremlinLoot extends RoomDecorator {
   private static final long serialVersionUID = -5721544836021028164L;

   public GremlinLoot() {
      super("gremlin_loot");
   }

   @Override
   public MapSize getPreferredSize() {
      int width = Utils.randInt(7, 7);
      int height = Utils.randInt(7, 7);
      return new MapSize(width, height);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

      MapGenUtil.insetWalls(map, room);

      // The door reservation and wall inset are done first, so this centred pile and its padding
      // are checked against both.
      PlacementRequest.placeLootableFeature("gremlin_junkpile", "gremlin_junkpile")
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, room);
   }
}
