/*
 * Shared IRoomPattern instances that change a room's tiles and place features along its edges. The
 * FillRoom_ patterns are built from the building-block patterns declared below them. Each one
 * passes its requirement check straight to one base pattern (a bridge or holes), applies that
 * pattern, and may then add a chest or a randInt(1, 3) count of barrels through PlaceEdgeBarrel.
 * All placement goes through PlacementRequest and PlacementBatch into map.tileReservation, the
 * reservation grid that every pattern here shares.
 */
package dot.mapgen3.roompattern;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomTransformations;
import dot.mapgen3.events.MapGenContext;
import dot.tilemap.FloorStyle;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class RoomPatterns {
    /**
     * PlaceVerticalBridge is declared further down, but it is read only when _apply or
     * meetsRequirements runs, not while the class initialises, so the declaration order does not
     * matter.
     */
    public static IRoomPattern FillRoom_VerticalBridge = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            PlaceVerticalBridge._apply(map, room);

            // The barrel roll is tried only when the chest roll fails. If roll(p) succeeds with
            // chance p, a room gets a chest about 0.15 of the time and barrels about 0.85 × 0.2 =
            // 0.17 of the time.
            if (Utils.roll(0.15)) {
                // Unlike the barrel and table options, this chest request asks for no padding at
                // all.
                PlacementRequest.placeLootableFeature("chest_1_north", "chest_t1")
                        .atLocation(PlacementLocation.NorthEdge)
                        .withPadding(0)
                        .applyTo(map.tileReservation, room);
            }
            else if (Utils.roll(0.2))
            {
                // Each pass runs a new four-edge batch, so several barrels can land on the same
                // edge.
                int barrels = Utils.randInt(1, 3);
                for (int x = 0; x < barrels; x++) {
                    PlaceEdgeBarrel._apply(map, room);
                }
            }
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            return PlaceVerticalBridge.meetsRequirements(map, room);
        }
    };
    /**
     * Mirrors FillRoom_VerticalBridge with the same chest and barrel rolls. Only the bridge
     * pattern, and so the requirement check, differs.
     */
    public static IRoomPattern FillRoom_HorizontalBridge = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            PlaceHorizontalBridge._apply(map, room);

            if (Utils.roll(0.15)) {
                PlacementRequest.placeLootableFeature("chest_1_north", "chest_t1")
                        .atLocation(PlacementLocation.NorthEdge)
                        .withPadding(0)
                        .applyTo(map.tileReservation, room);
            }
            else if (Utils.roll(0.2))
            {
                int barrels = Utils.randInt(1, 3);
                for (int x = 0; x < barrels; x++) {
                    PlaceEdgeBarrel._apply(map, room);
                }
            }
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            return PlaceHorizontalBridge.meetsRequirements(map, room);
        }
    };
    public static IRoomPattern FillRoom_Holes = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            PlaceHoles._apply(map, room);

            // This variant never places a chest. It makes a single roll for barrels.
            if (Utils.roll(0.4))
            {
                int barrels = Utils.randInt(1, 3);
                for (int x = 0; x < barrels; x++) {
                    PlaceEdgeBarrel._apply(map, room);
                }
            }
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            return PlaceHoles.meetsRequirements(map, room);
        }
    };

    /**
     * Offers one table option per wall, and PlacementBatch places one of them. North and south use
     * one feature key, east and west use the other. Each option keeps one tile of padding on the
     * side facing into the room.
     */
    public static IRoomPattern PlaceEdgeTable = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            PlacementRequest north = PlacementRequest.placeFeature("table3x1_1").atLocation(PlacementLocation.NorthEdge).withSouthPadding(1);
            PlacementRequest east = PlacementRequest.placeFeature("table1x3_1").atLocation(PlacementLocation.EastEdge).withWestPadding(1);
            PlacementRequest south = PlacementRequest.placeFeature("table3x1_1").atLocation(PlacementLocation.SouthEdge).withNorthPadding(1);
            PlacementRequest west = PlacementRequest.placeFeature("table1x3_1").atLocation(PlacementLocation.WestEdge).withEastPadding(1);

            PlacementBatch.placeRandomFeature()
                    .addOption(east)
                    .addOption(west)
                    .addOption(south)
                    .addOption(north)
                    .applyTo(map.tileReservation, room);
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            // Unlike the other patterns, this one reports false for every room.
            return false;
        }
    };
    /**
     * Every option uses the same feature and loot key. Only the wall and the inward padding side
     * differ between them.
     */
    public static IRoomPattern PlaceEdgeBarrel = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            PlacementRequest north = PlacementRequest.placeLootableFeature("barrel", "barrel").atLocation(PlacementLocation.NorthEdge).withSouthPadding(1);
            PlacementRequest east = PlacementRequest.placeLootableFeature("barrel", "barrel").atLocation(PlacementLocation.EastEdge).withWestPadding(1);
            PlacementRequest south = PlacementRequest.placeLootableFeature("barrel", "barrel").atLocation(PlacementLocation.SouthEdge).withNorthPadding(1);
            PlacementRequest west = PlacementRequest.placeLootableFeature("barrel", "barrel").atLocation(PlacementLocation.WestEdge).withEastPadding(1);

            PlacementBatch.placeRandomFeature()
                    .addOption(north)
                    .addOption(east)
                    .addOption(west)
                    .addOption(south)
                    .applyTo(map.tileReservation, room);
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            // Barrels add no requirement, which is why the FillRoom_ patterns can call this one
            // without checking it first.
            return true;
        }
    };
    public static IRoomPattern PlaceHoles = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            // Each hole is sized and positioned on its own, with no check against the holes
            // already made.
            int count = Utils.randInt(2,5);
            for (int c = 0; c < count; c++) {
                makeHole(map, room);
            }
        }

        private void makeHole(MapGenContext map, MapRoom room) {
            // The two-tile reduction keeps a one-tile border on each side. The cap of 5 limits the
            // hole size in larger rooms. For example, a room 7 wide gives min(5, 5) = 5, and a
            // room 4 wide gives 2.
            int maxWidth = Math.min(5, room.size.width-2);
            int maxHeight = Math.min(5, room.size.height-2);
            // Rooms three tiles or narrower in either direction get no hole.
            if(maxWidth < 2 || maxHeight < 2){
                return;
            }
            int width = Utils.randInt(2,maxWidth);
            int height = Utils.randInt(2,maxHeight);
            int minX = 1;
            // Offsets are measured from the room's corner and start at 1, and maxX leaves one tile
            // after the hole. For a room 7 wide with a hole 4 wide, maxX = 7 - 4 - 1 = 2, so the
            // hole covers at most tiles 2 to 5 of 0 to 6.
            int maxX = room.size.width - width - 1;
            int minY = 1;
            int maxY = room.size.height - height - 1;
            int x = Utils.randInt(minX, maxX);
            int y = Utils.randInt(minY, maxY);
            MapArea placeArea = new MapArea(room.x1()+ x,room.y1()+y,width,height);
            // The default is the dungeon pit floor. A room's decorator params can replace it under
            // the "pitFloor" key, and the int is narrowed to the byte style value.
            byte pitStyle = FloorStyle.DungeonPit.value;
            Params params = room.decoratorParams;
            if(params != null) {
                pitStyle = (byte) params.getInt("pitFloor", FloorStyle.DungeonPit.value);
            }
            MapUtil.placePit(map, placeArea, pitStyle);
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            return true;
        }
    };

    public static IRoomPattern PlaceHorizontalBridge = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            RoomTransformations.applyHorizontalBridge(map, room, 2);
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            // Both sides must be at least 5, so a 5 by 4 room is rejected before any map check.
            if (room.size.width < 5 || room.size.height < 5) {
                return false;
            }
            // A horizontal bridge needs both the north and the south side clear. The vertical
            // bridge below checks east and west instead.
            if (!MapGenUtil.isNorthClear(map, room)) {
                return false;
            }
            if (!MapGenUtil.isSouthClear(map, room)) {
                return false;
            }
            return true;
        }
    };
    public static IRoomPattern PlaceVerticalBridge = new IRoomPattern() {
        @Override
        public void _apply(MapGenContext map, MapRoom room) {
            RoomTransformations.applyVerticalBridge(map, room, 2);
        }

        @Override
        public boolean meetsRequirements(MapGenContext map, MapRoom room) {
            if (room.size.width < 5 || room.size.height < 5) {
                return false;
            }
            if (!MapGenUtil.isEastClear(map, room)) {
                return false;
            }
            if (!MapGenUtil.isWestClear(map, room)) {
                return false;
            }
            return true;
        }
    };
}
