/*
 * Builds a fixed-layout gremlin fighting pit from three stacked sections: a north cage block, a
 * central pit band and a south cage block, all starting 4 tiles in from the room's top-left
 * corner, followed by MapGenUtil.insetWalls over the room. _apply first resolves the lever side
 * and randomly swaps which prisoner group fills which cage. The section methods then read the
 * resolved leverPosition field to decide where lever features go. Walls are set through
 * map.setWall in absolute map coordinates, with the room offset added, while placement requests,
 * rough walls and torches take room-relative coordinates plus the room.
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
import dalrovel.map.MapSize;

public class GremlinFightingPit extends RoomDecorator {

    /**
     * RandomHorizontal is not used for placement directly; _apply turns it into East or West
     * before any section reads the field.
     */
    public enum LeverPosition {
        NorthAndSouth,
        East,
        West,
        RandomHorizontal
    }

    private static final long serialVersionUID = 4744570366846242309L;

    /**
     * These are layout sizes in tiles, and the section arithmetic depends on them together: the
     * cage block spans columns 0 to 14 of its 15-wide block, and halfCageBlockWidth 7 is its
     * centre column.
     */
    final int corridorWidth = 4;
    final int corridorHeight = 4;
    final int cageInnerHeight = 2;
    final int cageOuterWidth = 4;
    final int pitHeight = 8;
    final int cageBlockWidth = 15;
    final int cageBlockHeight = corridorHeight + cageInnerHeight;  //6
    final int halfCageBlockWidth = 7;
    /**
     * The width is 4 + 15 + 4 = 23 columns (margin, block, margin). The height is 4 + 6 + 8 + 6 +
     * 4 = 28 rows (margin, north block, pit band, south block, margin). getPreferredSize reports
     * these values.
     */
    final int minimumWidth = 23;
    final int minimumHeight = 28;

    /**
     * _apply overwrites this field in place, so once RandomHorizontal has become East or West,
     * later calls on the same instance reuse that side.
     */
    private LeverPosition leverPosition = LeverPosition.RandomHorizontal;

    public GremlinFightingPit() {
        super("gremlin_fighting_pit");
        // Both constructors turn off the inherited random enemy spawns for this room.
        allowEnemySpawns = false;
    }
    public GremlinFightingPit(String keyFragment, LeverPosition leverPosition, GremlinFightingPitPrisoners prisonersA, GremlinFightingPitPrisoners prisonersB) {
        super("gremlin_fighting_pit_" + keyFragment);
        allowEnemySpawns = false;
        // Field initializers run before this constructor body, so the default wolf and bandit
        // groups are replaced by the groups passed in.
        this.leverPosition = leverPosition;
        this.prisonersA = prisonersA;
        this.prisonersB = prisonersB;
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(minimumWidth, minimumHeight);
    }


    /**
     * Pairs a creature key with a count range. As a non-static inner class, each instance is tied
     * to an enclosing GremlinFightingPit.
     */
    public class GremlinFightingPitPrisoners {
        private String key;
        private int minimum;
        private int maximum;
        GremlinFightingPitPrisoners(String key, int minimum, int maximum) {
            this.key = key;
            this.minimum = minimum;
            this.maximum = maximum;
        }
        public String getKey() { return key; }
        /**
         * Draws a fresh count on every call, so placePrisoners reads it once and loops over that
         * value.
         */
        public int getNumber() { return Utils.randInt(minimum, maximum);    }
    }
    private GremlinFightingPitPrisoners prisonersA = new GremlinFightingPitPrisoners("wolf", 1, 3);
    private GremlinFightingPitPrisoners prisonersB = new GremlinFightingPitPrisoners("bandit_lowlife", 1, 2);



    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        // Runs before the section methods, so the door tile is reserved before any walls or
        // features are placed.
        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        //Resolve a random horizontal lever to east or west
        if (leverPosition == LeverPosition.RandomHorizontal) {
            // A d6 of 1 to 3 gives East; anything higher gives West.
            int d6 = Utils.randInt(1,6);
            if ( d6 <= 3) {
                leverPosition = LeverPosition.East;
            } else {
                leverPosition = LeverPosition.West;
            }
        }

        //Decide which cage contains prisoners A and which contains prisoners B
        GremlinFightingPitPrisoners upperPrisoners = prisonersA;
        GremlinFightingPitPrisoners lowerPrisoners = prisonersB;
        // A roll of 4 or more swaps the groups, which puts prisonersB in the north cage and
        // prisonersA in the south cage.
        int d6 = Utils.randInt(1,6);
        if (d6 >= 4) {
            GremlinFightingPitPrisoners temporary  = lowerPrisoners;
            lowerPrisoners = upperPrisoners;
            upperPrisoners = temporary;
        }

        //Order of placement (x and y specified in terms of top left corner of each feature)
        // North Cage = 4,4
        // Pit = 4,10
        // South Cage = 4,18
        decorateUpperSection(map, room, corridorWidth, corridorHeight, upperPrisoners);
        // Each section's y offset adds the heights of the sections above it, so changing
        // cageBlockHeight or pitHeight shifts everything below.
        decorateCentralSection(map, room, corridorWidth, corridorHeight + cageBlockHeight);
        decorateLowerSection(map, room, corridorWidth, corridorHeight + cageBlockHeight + pitHeight, lowerPrisoners);

        // Applied once, after all three sections have set their walls.
        MapGenUtil.insetWalls(map, room);
    }

    /**
     * Draws the north cage block with its top-left at (topLeftX, topLeftY) relative to the room:
     * two rows of north wall, walled corridors on both sides of a 5-wide, 2-tall cage, a closed
     * gate under the cage, and two torches below. The nine-wide top wall covers block columns 3 to
     * 11, and rough walls fill columns 0 to 2 and 12 to 14 beside it. x1 and y1 are absolute
     * coordinates, and x2 is one column past the block's last column.
     */
    private void decorateUpperSection(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, GremlinFightingPitPrisoners prisoners) {
        //Calculated locations
        int horizontalCenter = topLeftX + halfCageBlockWidth;
        int x1 = topLeftX + room.mapArea().x1();
        int y1 = topLeftY + room.mapArea().y1();
        int x2 = x1 + cageBlockWidth;

        //Place lever
        if (leverPosition == LeverPosition.NorthAndSouth) {
            // The north lever sits three rows above the block, at room row 4 - 3 = 1 in the centre
            // column 11.
            PlacementRequest.placeFeature("gremlindungeon_lever_down")
                    .atLocation(horizontalCenter, topLeftY - 3)
                    .withEffect("OpenOgreCage")
                    .applyTo(map.tileReservation, room);
        }

        //North wall
        map.setWall(x1+halfCageBlockWidth-cageOuterWidth, y1, 2*cageOuterWidth+1, 1);

        //Second north wall row
        map.setWall(x1, y1+1, cageBlockWidth, 1);

        //West wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX, topLeftY, 3, GremlinUtilities.Direction.Horizontal);

        //East wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX + halfCageBlockWidth + cageOuterWidth+1, topLeftY, 3, GremlinUtilities.Direction.Horizontal);

        //North west wall
        map.setWall(x1+halfCageBlockWidth-cageOuterWidth+1, y1+2, 1, corridorHeight);
        // With the current constants, Math.min(1, 4 - 2 - 1) is 1, so this wall fills block
        // columns 1 to 3 for three rows (y1+2 to y1+4). The vertical wall above it stands at
        // column 7 - 4 + 1 = 4, which is the cage's west side.
        map.setWall(x1+1, y1+2, corridorWidth-1, cageInnerHeight+Math.min(1,corridorHeight-cageInnerHeight-1));
        // Below the fill, a single row at y1+5 covers columns 0 to 2.
        map.setWall(x1, y1+2+cageInnerHeight+Math.min(1,corridorHeight-cageInnerHeight-1), corridorWidth-1, 1);

        //North west wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX, topLeftY+2, 3, GremlinUtilities.Direction.Vertical);
        // The rough tile at column 3 on row topLeftY + 5 fills the one corner that neither the
        // fill nor the row below covers.
        GremlinUtilities.placeRoughWall(map, room, topLeftX+corridorWidth-1, topLeftY+1+2+cageInnerHeight, 1, GremlinUtilities.Direction.Horizontal);

        //North east wall
        map.setWall(x1+halfCageBlockWidth+cageOuterWidth-1, y1+2, 1, corridorHeight);
        // Mirrors the west side: the vertical wall stands at column 7 + 4 - 1 = 10, the fill
        // covers columns 11 to 13, and the lower row starting at x2 - 3 covers columns 12 to 14.
        map.setWall(x1+halfCageBlockWidth+cageOuterWidth, y1+2, corridorWidth-1, cageInnerHeight+Math.min(1,corridorHeight-cageInnerHeight-1));
        map.setWall(x2-corridorWidth+1, y1+2+cageInnerHeight+Math.min(1,corridorHeight-cageInnerHeight-1), corridorWidth-1, 1);

        //North east wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX+cageBlockWidth-1, topLeftY+2, 3, GremlinUtilities.Direction.Vertical);
        // For the same reason, column 11 on row topLeftY + 5 is the uncovered corner on this side.
        GremlinUtilities.placeRoughWall(map, room, topLeftX+halfCageBlockWidth+cageOuterWidth, topLeftY+1+2+cageInnerHeight, 1, GremlinUtilities.Direction.Horizontal);

        //Gate
        PlacementRequest.placeFeature("gremlin_gate_fat_horizontal_closed")
                .atLocation(horizontalCenter-corridorWidth/2,topLeftY+1+2+cageInnerHeight-1)
                .applyTo(map.tileReservation, room);

        //Prisoner placements
        MapArea cageArea = new MapArea(x1 + halfCageBlockWidth - cageOuterWidth/2,
                       y1 + 2,
                       cageOuterWidth+1,
                       cageInnerHeight);
        // The cage interior is columns 7 - 2 = 5 to 9, between the walls at 4 and 10, on rows y1+2
        // and y1+3. The gate above starts at column 11 - 2 = 5 on row topLeftY + 4, directly under
        // the cage.
        placePrisoners(map, room, prisoners, cageArea);

        //Torches
        GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", horizontalCenter - 1 - 3,
                                                        topLeftY + corridorHeight + cageInnerHeight,
                                                        2,
                                                        2);
        // Both torches sit on room row 4 + 6 = 10, the top row of the pit band, at room columns 7
        // and 14.
        GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", horizontalCenter + 3,
                                                        topLeftY + corridorHeight + cageInnerHeight,
                                                        2,
                                                        2);
    }

    /**
     * Draws the pit band between the two cage blocks: two long pits down the corridor columns,
     * chances for stools beside them, an optional side lever and a bonfire in the middle. The pits
     * go through MapUtil with absolute areas, while the other features use room-relative
     * coordinates.
     */
    private void decorateCentralSection(MapGenContext map, MapRoom room, int topLeftX, int topLeftY) {
        //Calculations
        int x1 = topLeftX + room.mapArea().x1();
        int y1 = topLeftY + room.mapArea().y1();
        int x2 = x1 + cageBlockWidth;
        int horizontalCenter = topLeftX + halfCageBlockWidth;
        // With this band at topLeftY 10, verticalCenter is room row 14, and the bonfire is
        // anchored one up and one left of the centre, at (10, 13).
        int verticalCenter = topLeftY + pitHeight/2;

        //Place lever for E  and W options
        if (leverPosition == LeverPosition.East || leverPosition == LeverPosition.West) {
            int x = topLeftX;
            if (leverPosition == LeverPosition.East) {
                // East puts the lever in the block's last column, 4 + 14 = 18, and West in its
                // first column, 4; both are on room row 14.
                x += cageBlockWidth - 1;
            }
            PlacementRequest.placeFeature("gremlindungeon_lever_down")
                    .atLocation(x, verticalCenter)
                    .withEffect("OpenOgreCage")
                    .applyTo(map.tileReservation, room);
        }

        //Place west pit, and stools around it
        MapUtil.placePit(map, new MapArea(x1 + 1, y1, corridorWidth-2, pitHeight), FloorStyle.CaveGreenPit.value);
        // The west pit covers block columns 1 and 2 for all eight rows. Stools are tried on band
        // rows 0, 2, 4 and 6, one column left of the block, with 66 passed to the helper each
        // time.
        for (int i=0; i<corridorHeight; i++) {
            GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, topLeftX - 1, topLeftY + 2*i, 2, 2, 66);
        }

        //Place east pit, and stools around it
        MapUtil.placePit(map, new MapArea(x2 - corridorWidth + 1, y1, corridorWidth-2, pitHeight), FloorStyle.CaveGreenPit.value);
        // The east pit starts at x2 - 3, which covers block columns 12 and 13, and its stools are
        // tried from block column 14.
        for (int i=0; i<corridorHeight; i++) {
            GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, topLeftX + cageBlockWidth - 1, topLeftY + 2*i, 2, 2, 66);
        }

        //Bonfire
        PlacementRequest.placeFeature("bonfire")
                .atLocation(horizontalCenter - 1, verticalCenter - 1)
                .applyTo(map.tileReservation, room);
    }

    /**
     * Draws the south cage block as an upside-down copy of the north one, starting at room row 18:
     * corridor walls and the gate on top, the cage below the gate, then two rows of south wall and
     * the optional south lever.
     */
    private void decorateLowerSection(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, GremlinFightingPitPrisoners prisoners) {
        //Calculations
        int horizontalCenter = topLeftX + halfCageBlockWidth;
        int x1 = topLeftX + room.mapArea().x1();
        int y1 = topLeftY + room.mapArea().y1();
        int x2 = x1 + cageBlockWidth;

        //Torches
        GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", horizontalCenter - 1 - 3, topLeftY - corridorHeight + 1, 2, 2);
        // These torches sit on room row 18 - 4 + 1 = 15, inside the pit band, in the same columns
        // 7 and 14 as the north torches.
        GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", horizontalCenter + 3, topLeftY - corridorHeight + 1, 2, 2);

        //North west wall
        map.setWall(x1, y1, corridorWidth-1, 1);
        map.setWall(x1+halfCageBlockWidth-cageOuterWidth+1, y1, 1, corridorHeight);
        // The west side is flipped: a single row at y1 over columns 0 to 2, the vertical wall at
        // column 4, and a 3x3 fill at columns 1 to 3 starting at y1+1.
        map.setWall(x1+1, y1+1, corridorWidth-1, corridorHeight-1);

        //North west wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX, topLeftY + 1, corridorWidth-1, GremlinUtilities.Direction.Vertical);
        // The rough tile at column 3 on row y1 closes the corner that the top row and the fill
        // leave uncovered.
        GremlinUtilities.placeRoughWall(map, room, topLeftX + corridorWidth - 1, topLeftY, 1, GremlinUtilities.Direction.Horizontal);

        //North east wall
        map.setWall(x2 - corridorWidth + 1, y1, corridorWidth-1, 1);
        map.setWall(x1 + halfCageBlockWidth + cageOuterWidth-1, y1, 1, corridorHeight);
        // Mirrors the west side: a row over columns 12 to 14, the vertical wall at column 10, and
        // the fill at columns 11 to 13.
        map.setWall(x1 + halfCageBlockWidth + cageOuterWidth, y1+1, corridorWidth-1, corridorHeight-1);

        //North east wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX + cageBlockWidth - 1, topLeftY + 1, corridorWidth-1, GremlinUtilities.Direction.Vertical);
        GremlinUtilities.placeRoughWall(map, room, topLeftX + halfCageBlockWidth + cageOuterWidth, topLeftY, 1, GremlinUtilities.Direction.Horizontal);

        //Gate
        PlacementRequest.placeFeature("gremlin_gate_fat_horizontal_closed")
                .atLocation(horizontalCenter-corridorWidth/2, topLeftY + 1)
                .applyTo(map.tileReservation, room);

        //South wall
        map.setWall(x1, y1 + 2+cageInnerHeight, cageBlockWidth, 1);
        // The full-width row lies at y1 + 4 and the nine-wide row at y1 + 5 (columns 3 to 11), the
        // reverse of the north block's order. The rough walls below fill columns 0 to 2 and 12 to
        // 14 of that second row.
        map.setWall(x1 + halfCageBlockWidth - cageOuterWidth, y1 + 2+cageInnerHeight+1, 2*cageOuterWidth+1, 1);

        //South wall rubble
        GremlinUtilities.placeRoughWall(map, room, topLeftX, topLeftY + 2+cageInnerHeight+1, corridorWidth-1, GremlinUtilities.Direction.Horizontal);
        GremlinUtilities.placeRoughWall(map, room, topLeftX + halfCageBlockWidth + cageOuterWidth + 1, topLeftY + 2+cageInnerHeight+1, corridorWidth-1, GremlinUtilities.Direction.Horizontal);

        //Lever for north-south option
        if (leverPosition == LeverPosition.NorthAndSouth) {
            // The south lever goes at room row 18 + 6 = 24, just below the block, in centre column
            // 11.
            PlacementRequest.placeFeature("gremlindungeon_lever_down")
                    .atLocation(horizontalCenter, topLeftY + cageBlockHeight)
                    .withEffect("OpenOgreCage")
                    .applyTo(map.tileReservation, room);
        }

        //Prisoners
        MapArea cageArea = new MapArea(x1 + halfCageBlockWidth - cageOuterWidth/2,
                                       y1 + 2,
                                       cageOuterWidth+1,
                                       cageInnerHeight);
        // Here the gate is on row y1 + 1 and the cage rows are y1 + 2 and y1 + 3, so the gate
        // faces the pit from the cage's north side.
        placePrisoners(map, room, prisoners, cageArea);
    }


    /**
     * Draws one count from the group and places that many creatures with its key. Each creature is
     * restricted to cageArea but gets the whole room as its wander area.
     */
    private void placePrisoners(MapGenContext map, MapRoom room, GremlinFightingPitPrisoners prisoners, MapArea cageArea) {
        int count = prisoners.getNumber();
        for (int i=0; i < count; i++) {
            PlacementRequest.placeCreature(prisoners.getKey())
                    .withAreaRestriction(cageArea)
                    .withWanderArea(room)
                    .applyTo(map, room);
        }
    }
}
