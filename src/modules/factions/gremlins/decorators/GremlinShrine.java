/*
 * Decorates an 11 by 11 shrine. A statue sits in row 2 of the centre column, with a skull spike on
 * each side, a possible meat pile below it and a row of stools or benches at row 5. The walls are
 * inset only after all of these are placed. An inner helper picks skull spike variants so the two
 * spikes differ.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinShrine extends RoomDecorator {
   private static final long serialVersionUID = -5803583835928446257L;

   public GremlinShrine() {
      super("gremlin_shrine");
   }

   @Override
   public MapSize getPreferredSize() {
      return new MapSize(11, 11);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

      // With a width of 11 the statue is in column 5.
      int statueX = (room.size.width / 2);
      int statueY = 2;
      PlacementRequest.placeFeature("gremlin_statue")
            .atLocation(statueX, statueY)
            .applyTo(map.tileReservation, room);

      // A d6 of 4 or more spreads the spikes to 2 columns from the statue, e.g. columns 3 and 7,
      // and otherwise they sit at columns 4 and 6.
      int d6 = Utils.randInt(1, 6);
      int horizontalOffset = 1;
      if (d6 >= 4) {
         horizontalOffset = 2;
      }
      // The two spikes share one helper, because it remembers the last variant it returned.
      GremlinSkullSpikeUtility skullSpikeUtility = new GremlinSkullSpikeUtility();
      PlacementRequest.placeFeature(skullSpikeUtility.randomSkullSpike())
            .atLocation(statueX - horizontalOffset, statueY)
            .applyTo(map.tileReservation, room);
      PlacementRequest.placeFeature(skullSpikeUtility.randomSkullSpike())
            .atLocation(statueX + horizontalOffset, statueY)
            .applyTo(map.tileReservation, room);
      // A lootable meat pile goes right below the statue with a 0.5 chance.
      PlacementRequest.placeLootableFeature("gremlin_meatpile", "gremlin_meatpile")
            .atLocation(statueX, statueY + 1)
            .withChanceToPlace(0.5)
            .applyTo(map.tileReservation, room);

      // chairs
      d6 = Utils.randInt(1, 6);
      // On 1 to 3, three stool windows starting at columns statueX - 3, statueX and statueX + 1
      // cover the row, e.g. 2 to 4, 5 and 6 to 8. Otherwise two benches go at statueX - 3 and
      // statueX + 1.
      if (d6 <= 3) {
         GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, statueX - 3, 5, 3, 3, 66);
         GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, statueX, 5, 1, 3, 66);
         GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, statueX + 1, 5, 3, 3, 66);
      } else {
         GremlinUtilities.chanceToPlaceFeatureAtInexactLocation(map, room, "gremlin_bench", statueX - 3, 5, 2, 2, 66);
         GremlinUtilities.chanceToPlaceFeatureAtInexactLocation(map, room, "gremlin_bench", statueX + 1, 5, 2, 2, 66);
      }

      MapGenUtil.insetWalls(map, room);
   }

   /**
    * Tracks the last variant number it returned, so each instance's picks are independent of other
    * instances.
    */
   public class GremlinSkullSpikeUtility {
      /**
       * -1 is never drawn, so the first call takes any variant from 1 to 4.
       */
      private int mostRecentNumber = -1;

      // never returns the same variant twice in a row
      public String randomSkullSpike() {
         int d4;
         do {
            // This redraws until the number differs from the last one, with one variant excluded,
            // so it ends quickly.
            d4 = Utils.randInt(1, 4);
         } while (d4 == mostRecentNumber);
         mostRecentNumber = d4;
         return "gremlin_skullspike_0" + d4;
      }
   }
}
