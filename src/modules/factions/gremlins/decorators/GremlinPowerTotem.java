/*
 * Puts a power totem at the exact centre of a small room and then centres a separate power-area
 * entity on the totem. The totem is placed through the tile reservation. The area is created
 * through the entity creation service, and it is added to the map's placed entities directly. The
 * area step is skipped when no totem was placed.
 */
package modules.factions.gremlins.decorators;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class GremlinPowerTotem extends RoomDecorator {
   private static final long serialVersionUID = -8934213788651029977L;

   public GremlinPowerTotem() {
      super("gremlin_power_totem");
   }

   @Override
   public MapSize getPreferredSize() {
      int width = Utils.randInt(6, 9);
      int height = Utils.randInt(6, 9);
      return new MapSize(width, height);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

      MapGenUtil.insetWalls(map, room);

      PlacementRequest placement = PlacementRequest.placeFeature("gremlin_totem_power")
            .atLocation(PlacementLocation.ExactCenter)
            .withPadding(1);
      placement.applyTo(map.tileReservation, room);

      // placement.result holds what the request placed. With no totem there is nothing to centre
      // the area on, so the method returns.
      PlacedItem totem = placement.result.getFirst();
      if (totem == null) {
         return;
      }

      // place power area
      GameContextService service = GameContextService.serviceLocator;
      EntityCreationService entityCreationService = service.entityCreationService;
      Feature powerArea = Feature.get("gremlin_totem_power_area");
      // These half sizes move the area's top-left corner so that the area is centred on the totem,
      // e.g. a 5-wide area gives round(4 / 2.0) = 2 and a 4-wide one gives round(3 / 2.0) = 2.
      int halfWidth = (int) (Math.round((powerArea.width - 1.0) / 2.0));
      int halfHeight = (int) (Math.round((powerArea.height - 1.0) / 2.0));
      MapPosition position = totem.position.shift(-halfWidth, -halfHeight);
      Entity powerAreaEntity = entityCreationService.feature(powerArea, position);
      // The area is added straight to placedEntities, so it takes no tile reservation.
      map.placedEntities.add(new PlacedEntity(powerAreaEntity, position.x, position.y));
   }
}
