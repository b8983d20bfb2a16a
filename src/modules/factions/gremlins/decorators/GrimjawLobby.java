/*
 * Carves a room into a symmetric gremlin lobby. It places a stairs feature at the top and torch or
 * skull-spike features along the north wall. Curved and straight green pits fill the west and east
 * thirds, leaving a central corridor. Wall features line the pit edges, spike barriers cross the
 * corridor, stairs up go near the bottom, and then the defenders. One GrimjawLobbyFeatureGenerator
 * is shared by the north, west and east loops, so its run-limiting state carries from wall to
 * wall. The method finishes by reserving buffers around the placed monsters and insetting the
 * walls.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.tilemap.FloorStyle;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class GrimjawLobby extends RoomDecorator {

  private static final long serialVersionUID = 8068205122649429877L;

  /**
   * Only reported as the preferred size; _apply works from room.size, whose locals shadow these
   * fields.
   */
  final int width = 26;
  final int height = 36;
  final int shoreHeight = 3;
  final int minimumNumberOfSpikeBarriers = 4;
  final int maximumNumberOfSpikeBarriers = 6;

  /**
   * These three arrays are read in parallel by index. A chance of 100 always passes the d100
   * check. The area value multiplies height/3 to give the depth of the placement band from the
   * room top: with a height of 36, 2 gives 24 rows and 1 gives 12.
   */
  final String[] defenders = {"grunt", "grunt", "grunt", "flinger", "flinger", "flinger", "brute"};
  final int[] chanceToPlaceDefender = {100, 100, 33, 100, 66, 33, 100};
  final int[] areaToPlaceDefender = {2, 2, 2, 2, 2, 2, 1};

  public GrimjawLobby() {
    super("grimjaw_lobby");
  }

  @Override
  public MapSize getPreferredSize() {
    return new MapSize(width, height);
  }

  @Override
  public void _apply(MapGenContext map, MapRoom room, Params params) {
    RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
    // Done before any feature request, so the door reservation is already in place when later
    // placements are applied.
    roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
    
    int width = room.size.width;

    int halfWidth = width/2;
    // With a width of 26 this puts the stairs at x 10 on row 1.
    PlacementRequest.placeFeature("grimjaw_stairs")
      .atLocation(halfWidth - 3, 1)
      .applyTo(map.tileReservation, room);

    // Subtracts two wall tiles and six tiles for the stairs, then halves because features are
    // stepped two tiles apart. A width of 26 gives 9, and each side gets 9/2 = 4, so an odd count
    // loses one. The left features go at x 1, 3, 5, 7 and the right at 24, 22, 20, 18.
    int numberOfNorthWallFeatures = (width - 2 - 6) / 2;
    GrimjawLobbyFeatureGenerator featureGenerator = new GrimjawLobbyFeatureGenerator();
    int leftFeatureIndex = 0;
    int leftFeatureX = 1;
    while (leftFeatureIndex < numberOfNorthWallFeatures/2)
    {
      GremlinUtilities.placeFeatureAtInexactLocation(map, room, featureGenerator.randomFeature(), leftFeatureX, 1, 2, 2);
      leftFeatureIndex++;
      leftFeatureX += 2;
    }

    int rightFeatureIndex = 0;
    int rightFeatureX = width - 2;
    while (rightFeatureIndex < numberOfNorthWallFeatures/2)
    {
      GremlinUtilities.placeFeatureAtInexactLocation(map, room, featureGenerator.randomFeature(), rightFeatureX, 1, 2, 2);
      rightFeatureIndex++;
      rightFeatureX -= 2;
    }

    // These are absolute map coordinates, unlike the room-relative offsets passed to the
    // GremlinUtilities calls.
    int areaLeft = room.mapArea().x1() + 0;
    int areaTop = room.mapArea().y1();
    int areaRight = room.mapArea().x2();
    int areaBottom = room.mapArea().y2();

    // A width of 26 gives 8. Each corner takes the circle quadrant that curves toward it. The
    // upper anchors sit at row areaTop+11, below the three-row band under the north wall, and the
    // lower anchors mirror them from the bottom.
    int oneThirdWidth = width / 3;
    Circle circle = new Circle(oneThirdWidth, 1.0D);
    placePitsForQuarterCircle(map, circle.lowerRight, areaLeft, areaTop + 3 + oneThirdWidth, VerticalHalf.Upper);
    placePitsForQuarterCircle(map, circle.lowerLeft, areaRight - 1, areaTop + 3 + oneThirdWidth, VerticalHalf.Upper);
    placePitsForQuarterCircle(map, circle.upperRight, areaLeft, areaBottom - 3 - oneThirdWidth - 1, VerticalHalf.Lower);
    placePitsForQuarterCircle(map, circle.upperLeft, areaRight - 1, areaBottom - 3 - oneThirdWidth - 1, VerticalHalf.Lower);

    int height = room.size.height;
    // Rows left between the two curved ends: 36 - 6 - 16 = 14. The strips start on the upper
    // anchor row and are 8 - 1 = 7 columns wide.
    int pitHeight = height - 3 - 3 - oneThirdWidth * 2;
    MapUtil.placePit(map, new MapArea(areaLeft, areaTop + 3 + oneThirdWidth, oneThirdWidth - 1, pitHeight), FloorStyle.CaveGreenPit.value);
    // Roughens the strip's inner edge at column 7, starting one row lower and ending one row
    // earlier than the strip.
    GremlinUtilities.placeRoughPits(map, room, oneThirdWidth - 1, 3 + oneThirdWidth + 1, pitHeight - 2, GremlinUtilities.Direction.Vertical);

    // (14 - 2 + 8) / 2 = 10 features per side, at rows 8, 10, ... 26. Each is placed with an 80
    // percent chance at column 8, just inside the west pit.
    int numberOfEastAndWestWallFeatures = (pitHeight - 2 + oneThirdWidth) / 2;
    int westWallIndex = 0;
    int westWallY = 3 + oneThirdWidth/2 + 1;
    while (westWallIndex < numberOfEastAndWestWallFeatures)
    {
      GremlinUtilities.chanceToPlaceFeatureAtInexactLocation(map, room, featureGenerator.randomFeature(), oneThirdWidth, westWallY, 2, 2, 80);
      westWallIndex++;
      westWallY += 2;
    }

    // Mirrors the west strip: it covers the seven columns ending just before areaRight, and the
    // roughened edge is at room column 26 - 8 = 18.
    MapUtil.placePit(map, new MapArea(areaRight - oneThirdWidth + 1, areaTop + 3 + oneThirdWidth, oneThirdWidth - 1, pitHeight), FloorStyle.CaveGreenPit.value);
    GremlinUtilities.placeRoughPits(map, room, width - oneThirdWidth, 3 + oneThirdWidth + 1, pitHeight - 2, GremlinUtilities.Direction.Vertical);

    int eastWallIndex = 0;
    int eastWallY = 3 + oneThirdWidth/2 + 1;
    while (eastWallIndex < numberOfEastAndWestWallFeatures)
    {
      GremlinUtilities.chanceToPlaceFeatureAtInexactLocation(map, room, featureGenerator.randomFeature(), width - oneThirdWidth - 2, eastWallY, 2, 2, 80);
      eastWallIndex++;
      eastWallY += 2;
    }

    // Barriers start on the first pit row (11) and step by pitHeight / count. With 4 barriers that
    // is a step of 3, giving rows 11, 14, 17, 20; with 5 or 6 barriers the step is 2.
    int numberOfSpikeBarriers = Utils.randInt(minimumNumberOfSpikeBarriers, maximumNumberOfSpikeBarriers);
    int spikeBarrierIndex = 0;
    int spikeBarrierY = 3 + oneThirdWidth;
    while (spikeBarrierIndex < numberOfSpikeBarriers)
    {
      // The horizontal spread is 26 - 16 - 7 = 3 tiles, starting at column 10.
      GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_spikebarrier_horizontal", oneThirdWidth + 2, spikeBarrierY, width - oneThirdWidth*2 - 4 - 3, 2);
      spikeBarrierIndex++;
      spikeBarrierY += pitHeight / numberOfSpikeBarriers;
    }

    // With a 26 by 36 room this lands at x 11, y 30.
    PlacementRequest.placeFeature("main_stairs_up")
      .atLocation(halfWidth - 2, height - 6)
      .applyTo(map.tileReservation, room);

    //place defenders
    for (int defenderIndex = 0; defenderIndex < defenders.length; defenderIndex++)
    {
      int d100 = Utils.randInt(1,100);
      if (d100 <= chanceToPlaceDefender[defenderIndex])
      {
        // The band starts at the room's top-left corner and spans the full room width. Integer
        // division comes first, so a height of 36 gives bands of 12 or 24 rows.
        MapArea mapArea = new MapArea(areaLeft, areaTop, width,height/3*areaToPlaceDefender[defenderIndex]);
        PlacementRequest.placeCreature("gremlin_" + defenders[defenderIndex])
          .withAreaRestriction(mapArea)
          .withWanderArea(mapArea)
          .applyTo(map, room);
      }
    }


    // Runs after every creature request, so each defender placed above gets its buffer.
    map.reserveAdjacentBuffer(room.monsters);

    MapGenUtil.insetWalls(map, room);
  }
  


  private enum VerticalHalf { Upper, Lower }

  /**
   * Offsets each quadrant point by the anchor and pits that tile. It then fills the column toward
   * the anchor row without touching the anchor row itself: Upper fills downward, Lower fills
   * upward. This makes each corner solid, not an outline. A point three rows above the anchor adds
   * pits on the two rows between.
   */
  private void placePitsForQuarterCircle(MapGenContext map, ArrayList<MapPosition> quarterCircle, int topLeftX, int topLeftY, VerticalHalf verticalHalf)
  {
    for(MapPosition coordinates : quarterCircle)
    {
      int x = topLeftX + coordinates.x;
      int y = topLeftY + coordinates.y;
      MapUtil.placePit(map, new MapArea(x, y, 1, 1), FloorStyle.CaveGreenPit.value);
      if (verticalHalf == VerticalHalf.Upper)
        for (int row = y + 1; row < topLeftY; row++)
          MapUtil.placePit(map, new MapArea(x, row, 1, 1), FloorStyle.CaveGreenPit.value);
      else
        for (int row = y - 1; row > topLeftY; row--)
          MapUtil.placePit(map, new MapArea(x, row, 1, 1), FloorStyle.CaveGreenPit.value);
    }
  }
}
